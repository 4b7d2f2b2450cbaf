/*
 * Stand-in for the VGS vault proxy in front of the app's card API: reveals card and gift-card values from
 * vgs-cards.json, per vault and environment ("/vgs/{vault}/{environment}/..." is what `vgsshow.proxy` points at).
 * Refuses a request without Authorization, an unknown vault, an unknown card or alias.
 */
package stubserver

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

fun vgsRoutes(server: HttpServer) {
    val vaults = json.parseToJsonElement(StubServer.data("vgs-cards.json")).jsonObject
    server.createContext("/vgs/") { ex ->
        val parts = ex.requestURI.path.removePrefix("/vgs/").split("/", limit = 3)
        val vault = vaults["${parts[0]}/${parts.getOrElse(1) { "" }}"]?.jsonObject
        val path = "/" + parts.getOrElse(2) { "" }
        val body = ex.bodyJson() as? JsonObject ?: JsonObject(emptyMap())
        fun JsonElement?.text() = (this as? JsonPrimitive)?.content
        fun giftReply(card: JsonObject?) =
            if (card == null) ex.reply(404, "Unknown gift card", "text/plain")
            else ex.reply(200, buildJsonObject { put("cardNumber", card["cardNumber"]!!); put("cardPin", card["cardPin"]!!) })
        val giftCards = vault?.get("giftCards")?.jsonArray.orEmpty().map { it.jsonObject }
        when {
            ex.requestMethod != "POST" -> ex.reply(405, "POST only", "text/plain")
            // Only the presence of the Authorization header is checked, so any non-blank value
            // passes, even one that is not a real credential; a real authenticated card API would
            // check the credential itself and reject one it cannot verify.
            ex.requestHeaders.getFirst("Authorization").isNullOrBlank() -> ex.reply(401, "Missing Authorization", "text/plain")
            vault == null -> ex.reply(404, "Unknown vault ${parts[0]} (${parts.getOrElse(1) { "" }})", "text/plain")
            path == "/payment/reveal-credit-card-details" -> {
                val aliases = vault["aliases"]!!.jsonObject
                val revealed = body.mapValues { (_, alias) -> aliases[alias.text()] }
                if (revealed.isEmpty() || revealed.values.any { it == null }) ex.reply(404, "Unknown card", "text/plain")
                else ex.reply(200, JsonObject(revealed.mapValues { it.value!! }))
            }
            path.matches(Regex("/bilt-card/cards/[^/]+/details/reveal")) -> {
                val uuid = path.split("/")[3]
                val card = vault["cards"]!!.jsonArray.map { it.jsonObject }
                    .find { it["uuid"].text() == uuid && it["cardId"].text() == body["cardId"].text() }
                if (card == null) ex.reply(404, "Unknown card", "text/plain")
                else {
                    val (year, month) = card["expirationDate"].text()!!.split("-")
                    ex.reply(200, JsonObject(card + ("formattedExpirationDate" to JsonPrimitive("$month/${year.takeLast(2)}"))))
                }
            }
            path.matches(Regex("/vault/gift-cards/[^/]+/reveal")) ->
                giftReply(giftCards.find { it["id"].text() == path.split("/")[3] })
            path == "/payment/reveal-alias-values" -> {
                val criteria = (body["aliasValues"] as? JsonArray).orEmpty().map { it.jsonObject }
                    .find { it["fieldName"].text() == "card-criteria" }?.get("value") as? JsonObject
                giftReply(giftCards.find { card ->
                    criteria != null && listOf("cardNumber", "zip", "expDate").all { card[it].text() == criteria[it].text() }
                })
            }
            else -> ex.reply(404, "No route $path", "text/plain")
        }
    }
    System.setProperty("vgsshow.proxy", "${StubServer.baseUrl}/vgs/{vault}/{environment}")
}
