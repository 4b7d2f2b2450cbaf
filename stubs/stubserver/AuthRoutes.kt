/*
 * Stand-in for the mobile-auth back-end and the carrier it sends the phone to: START (POST /auth/sna) opens a session
 * and hands out a redirect URL to the carrier route; the carrier route (/auth/carrier) mints a vfp for the session and
 * redirects to a URL carrying it; FINISH (PUT /auth/sna) checks the vfp. Also the carrier-token endpoint
 * (/auth/mtp), a connectivity check (/auth/connectivity) and IP discovery (/auth/ip).
 * Setting: prove.apiHost (ApiConstants' hosts).
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.URI
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private class AuthSession(val ip: String?) {
    var vfp: String? = null
    var finished = false
}

fun authRoutes(server: HttpServer) {
    val sessions = ConcurrentHashMap<String, AuthSession>()

    fun error(ex: HttpExchange, status: Int, message: String) =
        ex.reply(status, buildJsonObject { put("error", buildJsonObject { put("message", message) }) })

    fun query(uri: URI): Map<String, String> = (uri.rawQuery ?: "").split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    // A session's vfp is minted once: a second visit finds the link used up (410).
    fun mint(ex: HttpExchange, cid: String?): String? {
        val session = cid?.let { sessions[it] }
        if (session == null) { error(ex, 404, "unknown session"); return null }
        synchronized(session) {
            if (session.vfp != null) { error(ex, 410, "link expired"); return null }
            return UUID.randomUUID().toString().also { session.vfp = it }
        }
    }

    server.createContext("/auth/sna") { ex ->
        val body = ex.bodyJson() as? JsonObject ?: JsonObject(emptyMap())
        when (ex.requestMethod) {
            "POST" -> {
                // The app sends its IP; the SDK's built-in client sends its encoded device descriptor.
                val ip = body["deviceIpAddress"]?.jsonPrimitive?.contentOrNull
                    ?: body["deviceDescriptor"]?.jsonPrimitive?.contentOrNull?.let {
                        json.parseToJsonElement(String(Base64.getUrlDecoder().decode(it))).jsonObject["device"]
                            ?.jsonObject?.get("ip")?.jsonPrimitive?.contentOrNull
                    }
                val id = UUID.randomUUID().toString()
                sessions[id] = AuthSession(ip)
                ex.reply(200, buildJsonObject { put("redirectUrl", "${StubServer.baseUrl}/auth/carrier?cid=$id") })
            }
            "PUT" -> {
                val vfp = (body["fingerprint"] ?: body["vfp"])?.jsonPrimitive?.contentOrNull
                val clientError = vfp?.let { runCatching { String(Base64.getUrlDecoder().decode(it)) }.getOrNull() }
                    ?.takeIf { it.startsWith("client-error:") }?.removePrefix("client-error:")
                val session = sessions.values.firstOrNull { it.vfp != null && it.vfp == vfp }
                when {
                    vfp == null -> error(ex, 400, "missing fingerprint")
                    clientError != null -> ex.reply(200, buildJsonObject {
                        put("verified", false)
                        put("clientError", json.parseToJsonElement(clientError))
                    })
                    session == null || session.finished -> error(ex, 404, "unknown fingerprint")
                    else -> {
                        session.finished = true
                        ex.reply(200, buildJsonObject { put("verified", true); put("deviceIpAddress", session.ip) })
                    }
                }
            }
            else -> error(ex, 405, "method not allowed")
        }
    }
    server.createContext("/auth/carrier") { ex ->
        val vfp = mint(ex, query(ex.requestURI)["cid"]) ?: return@createContext
        ex.responseHeaders.add("Location", "${StubServer.baseUrl}/auth/carrier/done?vfp=$vfp")
        ex.sendResponseHeaders(302, -1)
        ex.close()
    }
    server.createContext("/auth/mtp") { ex ->
        val auth = ex.requestHeaders.getFirst("Authorization")
        val body = ex.bodyJson() as? JsonObject
        if (auth == null || !auth.startsWith("Bearer ") || body == null) return@createContext error(ex, 401, "no token")
        val cid = body["authUrl"]?.jsonPrimitive?.contentOrNull?.let { query(URI(it))["cid"] }
        val vfp = mint(ex, cid) ?: return@createContext
        ex.reply(200, buildJsonObject { put("vfp", vfp) })
    }
    server.createContext("/auth/connectivity") { ex -> ex.sendResponseHeaders(204, -1); ex.close() }
    server.createContext("/auth/ip") { ex -> ex.reply(200, ex.remoteAddress.address.hostAddress, "text/plain") }
    System.setProperty("prove.apiHost", StubServer.baseUrl)
}
