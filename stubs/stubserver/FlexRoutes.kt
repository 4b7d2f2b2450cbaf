/*
 * Stand-in for the checkout SDK's flag and analytics host (sdk-analytics.<env>...): flag evaluation (all-flags,
 * evaluate), metric tracking and analytics events. Flags come from flex-flags.json: each flag has variations and a
 * fallthrough; a client (x-client-id) listed under "clients" is served the variation named there.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.Collections

fun flexRoutes(server: HttpServer) = FlexRoutes.register(server)

object FlexRoutes {
    /** Metrics and analytics events received, newest last (the tests read them). */
    val received: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    fun register(server: HttpServer) {
        route(server, "/v1/launchdarkly/all-flags") { ex, body ->
            val clientId = ex.requestHeaders.getFirst("x-client-id").orEmpty()
            val withReasons = body["with_reasons"]?.jsonPrimitive?.content == "true"
            val evaluations = buildJsonObject {
                flags().forEach { (key, _) -> put(key, evaluate(key, clientId, withReasons)!!) }
            }
            ex.reply(200, buildJsonObject { put("valid", true); put("evaluations", evaluations) })
        }
        route(server, "/v1/launchdarkly/evaluate") { ex, body ->
            val key = body["flag_key"]?.jsonPrimitive?.content
            val result = key?.let { evaluate(it, ex.requestHeaders.getFirst("x-client-id").orEmpty(), false) }
            if (result == null) ex.reply(404, """{"error":"unknown flag ${key ?: ""}"}""") else ex.reply(200, result)
        }
        route(server, "/v1/launchdarkly/track") { ex, body ->
            val metric = body["metric_key"]?.jsonPrimitive?.content
            if (metric.isNullOrEmpty()) return@route ex.reply(400, """{"error":"metric_key required"}""")
            received += body
            ex.reply(200, buildJsonObject { put("tracked", metric) })
        }
        route(server, "/v1/analytics/events") { ex, body ->
            val type = body["event_type"]?.jsonPrimitive?.content
            if (type.isNullOrEmpty()) return@route ex.reply(400, """{"error":"event_type required"}""")
            received += body
            ex.reply(200, buildJsonObject { put("accepted", type) })
        }
        System.setProperty("flex.analyticsHost", StubServer.baseUrl)
    }

    /** POST routes with a JSON body that names its device. */
    private fun route(server: HttpServer, path: String, handle: (HttpExchange, JsonObject) -> Unit) {
        server.createContext(path) { ex ->
            val body = runCatching { ex.bodyJson() as? JsonObject }.getOrNull()
            when {
                ex.requestMethod != "POST" -> ex.reply(405, """{"error":"POST only"}""")
                body == null || body["device_id"] == null -> ex.reply(400, """{"error":"device_id required"}""")
                else -> handle(ex, body)
            }
        }
    }

    private fun flagsFile(): JsonObject = json.parseToJsonElement(StubServer.data("flex-flags.json")).jsonObject

    private fun flags(): JsonObject = flagsFile()["flags"]!!.jsonObject

    /** The flag's value for this client, or null for an unknown flag. */
    private fun evaluate(key: String, clientId: String, withReasons: Boolean): JsonElement? {
        val flag = flags()[key]?.jsonObject ?: return null
        val target = flagsFile()["clients"]?.jsonObject?.get(clientId)?.jsonObject?.get(key)?.jsonPrimitive?.int
        val index = target ?: flag["fallthrough"]!!.jsonPrimitive.int
        return buildJsonObject {
            put("value", flag["variations"]!!.jsonArray[index])
            put("variation_index", index)
            // The reason is only ever TARGET_MATCH or FALLTHROUGH in this stub, whereas
            // LaunchDarkly also reports other kinds such as OFF, RULE_MATCH and ERROR.
            if (withReasons) put("reason", buildJsonObject { put("kind", if (target != null) "TARGET_MATCH" else "FALLTHROUGH") })
        }
    }
}
