/*
 * Stand-in for the backend servers the app talks to (see README, "Stand-ins"): one small HTTP server on 127.0.0.1.
 * Each part registers its routes in a file beside this one and points its setting (a system property) at this server.
 * Routes answer from what they are sent and from the small data files in this folder.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import java.net.InetSocketAddress

object StubServer {
    private var server: HttpServer? = null

    /** The base URL, "http://127.0.0.1:port". */
    lateinit var baseUrl: String
        private set

    /**
     * Starts the server once (on loopback, at the port of setting stubserver.port, default a free one) with every
     * part's routes; returns the base URL.
     */
    @Synchronized
    fun start(): String {
        server?.let { return baseUrl }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", Integer.getInteger("stubserver.port", 0)), 0)
        baseUrl = "http://127.0.0.1:${s.address.port}"
        // each part's routes (one line a part)
        payRoutes(s)
        vgsRoutes(s)
        authRoutes(s)
        flexRoutes(s)
        seamRoutes(s)
        s.start()
        server = s
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Reads a data file that lies beside this class. */
    fun data(name: String): String =
        StubServer::class.java.getResourceAsStream("/stubserver/$name")!!.bufferedReader().use { it.readText() }
}

val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

fun HttpExchange.bodyText(): String = requestBody.bufferedReader().use { it.readText() }

fun HttpExchange.bodyJson(): JsonElement = bodyText().let { if (it.isBlank()) JsonNull else json.parseToJsonElement(it) }

fun HttpExchange.reply(status: Int, body: String, contentType: String = "application/json") {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", contentType)
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

fun HttpExchange.reply(status: Int, body: JsonElement) = reply(status, body.toString())
