/*
 * Stand-in for the lock-access SDK's API server (and its log and analytics ingest hosts). Every API call is a POST with
 * the client-session-token header; the token's session, user and workspace come from seam.json. A phone session is
 * created for an installation id on its first get_or_create (phone registrations of the token's user, with their ACS
 * credentials) and forgotten on deactivate. Unknown token: {"error":{"type":"unauthorized"}}; expired session:
 * {"error":{"type":"client_session_expired"}}. Settings: seam.baseUrl, seam.loggerUrl, seam.analyticsUrl.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Installations with a phone session: installation id -> (token, phone registration ids by index). */
val seamInstallations = ConcurrentHashMap<String, Pair<String, List<String>>>()

fun seamRoutes(s: HttpServer) {
    val data = json.parseToJsonElement(StubServer.data("seam.json")).jsonObject
    fun list(name: String) = data[name]!!.jsonArray.map { it.jsonObject }
    fun str(o: JsonObject, key: String) = o[key]?.jsonPrimitive?.content

    /** The token's session, or null after replying the error. */
    fun session(ex: HttpExchange): JsonObject? {
        val token = ex.requestHeaders.getFirst("client-session-token")
        val session = list("client_sessions").firstOrNull { str(it, "token") == token }
        val error = when {
            session == null -> "unauthorized" to "Unknown client session token"
            Instant.parse(str(session, "expires_at")).isBefore(Instant.now()) -> "client_session_expired" to "Client session expired"
            else -> return session
        }
        ex.reply(401, buildJsonObject {
            put("error", buildJsonObject {
                put("type", error.first); put("message", error.second); put("request_id", UUID.randomUUID().toString())
            })
        })
        return null
    }

    /** An API route: the request body (an object, {} when empty) and the token's session. */
    fun route(path: String, handle: (HttpExchange, JsonObject, JsonObject) -> Unit) = s.createContext(path) { ex ->
        val body = ex.bodyJson() as? JsonObject ?: JsonObject(emptyMap())
        session(ex)?.let { handle(ex, body, it) }
    }

    s.createContext("/health") { ex -> ex.bodyText(); ex.reply(200, """{"ok":true}""") }

    route("/client_sessions/get") { ex, _, session ->
        ex.reply(200, buildJsonObject {
            // Only expires_at comes back in this stub, whereas Seam's client_sessions/get returns
            // the whole client session object, with its id, token and other fields.
            put("client_session", buildJsonObject { put("expires_at", str(session, "expires_at")) })
            put("ok", true)
        })
    }

    route("/seam/mobile_sdk/v1/phone_sessions/get_or_create") { ex, body, session ->
        val installationId = str(body, "custom_sdk_installation_id") ?: return@route ex.reply(400, """{"error":{"type":"invalid_input","message":"custom_sdk_installation_id is required"}}""")
        val user = list("users").first { str(it, "user_identity_id") == str(session, "user_identity_id") }
        val workspace = list("workspaces").first { str(it, "workspace_id") == str(session, "workspace_id") }
        val registrations = user["registrations"]!!.jsonArray.map { it.jsonObject }
        val ids = seamInstallations.getOrPut(installationId) {
            str(session, "token")!! to registrations.map { UUID.randomUUID().toString() }
        }.second
        ex.reply(200, buildJsonObject {
            put("phone_session", buildJsonObject {
                put("provider_sessions", JsonArray(registrations.mapIndexed { i, reg ->
                    buildJsonObject {
                        put("phone_registration", buildJsonObject {
                            put("phone_registration_id", ids[i])
                            put("provider_name", str(reg, "provider_name"))
                            put("provider_state", reg["provider_state"]!!)
                            put("is_being_activated", false)
                        })
                        put("acs_credentials", JsonArray(reg["acs_credentials"]!!.jsonArray.map { c ->
                            JsonObject(c.jsonObject + buildJsonObject {
                                put("acs_user_id", "acs_user_" + str(user, "user_identity_id"))
                                put("acs_system_id", "acs_system_" + str(reg, "provider_name"))
                                put("workspace_id", str(workspace, "workspace_id"))
                                put("created_at", "2025-01-01T00:00:00.000Z")
                                put("is_one_time_use", false)
                                put("is_multi_phone_sync_credential", false)
                                put("is_managed", true)
                                put("acs_entrances", buildJsonArray { })
                            })
                        }))
                    }
                }))
                put("user_identity", buildJsonObject {
                    put("user_identity_id", str(user, "user_identity_id"))
                    put("workspace_id", str(workspace, "workspace_id"))
                })
                put("is_sandbox_workspace", workspace["is_sandbox_workspace"]!!)
            })
            put("ok", true)
        })
    }

    route("/internal/metrics_token/create") { ex, body, _ ->
        ex.reply(200, buildJsonObject {
            put("metrics_token", buildJsonObject {
                put("token", "mt_" + UUID.nameUUIDFromBytes((str(body, "custom_sdk_installation_id") ?: "").toByteArray()))
                put("expires_at", System.currentTimeMillis() + 3_600_000)
            })
            put("ok", true)
        })
    }

    route("/internal/phone/deactivate") { ex, body, _ ->
        val removed = seamInstallations.remove(str(body, "custom_sdk_installation_id"))
        if (removed == null) ex.reply(404, """{"error":{"type":"phone_not_found","message":"No such installation"}}""")
        else ex.reply(200, """{"ok":true}""")
    }

    route("/internal/phone/phone_registrations/sync") { ex, body, _ ->
        ex.reply(200, buildJsonObject {
            put("successfully_scheduled_sync", seamInstallations.containsKey(str(body, "custom_sdk_installation_id")))
        })
    }

    // The SDK's log ingest (newline-delimited JSON) and analytics hosts: they count what they receive.
    s.createContext("/ingest") { ex -> ex.reply(200, buildJsonObject { put("received", ex.bodyText().lines().count { it.isNotBlank() }) }) }
    s.createContext("/batch/") { ex -> ex.reply(200, buildJsonObject { put("received", (ex.bodyJson() as JsonObject)["batch"]!!.jsonArray.size) }) }
    s.createContext("/i/v0/e") { ex -> ex.reply(200, buildJsonObject { put("received", buildJsonArray { add((ex.bodyJson() as JsonObject)["event"]!!) }) }) }

    System.setProperty("seam.baseUrl", StubServer.baseUrl)
    System.setProperty("seam.loggerUrl", StubServer.baseUrl)
    System.setProperty("seam.analyticsUrl", StubServer.baseUrl)
}
