/*
 * Stand-in for the app's card API, provisioning part: POST /payment/provision-digital-card takes the card and the
 * wallet information from the app and answers the opaque card for Google Pay's push (base64 of what it was sent,
 * without number or cvv). A missing Authorization or card number gets a non-SUCCESS statusCode.
 * The host comes from JavaScript (apiHost), so there is no setting to point.
 */
package stubserver

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Base64

fun payRoutes(s: HttpServer) {
    s.createContext("/payment/provision-digital-card") { ex ->
        val body = ex.bodyJson() as? JsonObject
        val card = body?.get("tokenizedCardDetails") as? JsonObject
        val number = card?.get("number")?.jsonPrimitive?.contentOrNull
        val status = when {
            ex.requestHeaders.getFirst("Authorization").isNullOrBlank() -> "UNAUTHORIZED"
            number.isNullOrBlank() -> "INVALID_CARD"
            else -> "SUCCESS"
        }
        ex.reply(200, buildJsonObject {
            put("statusCode", status)
            if (status == "SUCCESS") {
                val wallet = body!!["passthruFromApp"]?.jsonPrimitive?.contentOrNull
                    ?.let { json.parseToJsonElement(it) as? JsonObject }
                val opaque = buildJsonObject {
                    put("walletId", wallet?.get("walletId")?.jsonPrimitive?.contentOrNull)
                    put("deviceId", wallet?.get("deviceId")?.jsonPrimitive?.contentOrNull)
                    put("lastDigits", number!!.takeLast(4))
                    put("expirationDate", card["expirationDate"]?.jsonPrimitive?.contentOrNull)
                }.toString()
                put("passthruToIdiSdk", buildJsonObject {
                    put("opaquePaymentCard", Base64.getEncoder().encodeToString(opaque.toByteArray()))
                }.toString())
            }
        })
    }
}
