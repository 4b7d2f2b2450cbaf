package co.minelor.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.headers
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.encodeBase64
import kotlinx.serialization.json.Json

/**
 * A factory for creating HTTP clients that are configured with the necessary headers
 * and settings to communicate with the API.
 *
 * Use [Builder] to set the authentication (an API token, a client session token or basic auth
 * credentials), the base URL, the engine, the request timeout and optionally a `logger`.
 *
 * Example usage:
 * ```kotlin
 * val httpClient = SeamHttpClient.Builder {
 *     apiToken = "your_token_here"
 *     logger = myLogger
 * }.build()
 * ```
 */
class SeamHttpClient private constructor(
    private val engine: HttpClientEngine,
    private val baseUrl: String,
    private val clientLogger: Logger? = null,
    private val clientSessionToken: String? = null,
    private val apiToken: String? = null,
    private val basicAuth: String? = null,
    private val requestTimeoutMillis: Long? = null,
) {
    class Builder(builder: Builder.() -> Unit) {
        /**
         * The authentication token used for requests, sent as a Bearer token.
         */
        var apiToken: String? = null

        /**
         * Basic auth credentials, sent Base64-encoded in the Authorization header.
         */
        var basicAuth: String? = null

        /**
         * The client session token used for authentication.
         */
        var clientSessionToken: String? = null

        /**
         * Logger for detailed HTTP client logging. (Optional)
         */
        var logger: Logger? = null

        /**
         * Request timeout in milliseconds. When null, no timeout is set on the client.
         */
        var requestTimeoutMillis: Long? = null

        /**
         * Ktor HTTP engine to use for network communication.
         */
        var engine: HttpClientEngine = Android.create()

        /**
         * The base URL for the API endpoints.
         */
        var baseUrl: String = "https://connect.api.example"

        /**
         * This init block must stay below the property declarations. Initializers run in order, so
         * if it came first, the defaults would overwrite values set in the lambda.
         */
        init {
            this.builder()
        }

        /**
         * Builds and returns a Ktor HTTP client configured with the API settings.
         *
         * @return A fully configured `HttpClient` instance.
         */
        fun build(): HttpClient {
            // Each build() makes a new HttpClient. The default engine is created when the Builder
            // is constructed, even if the lambda replaces it.
            return SeamHttpClient(
                engine = engine,
                baseUrl = baseUrl,
                clientLogger = logger,
                clientSessionToken = clientSessionToken,
                apiToken = apiToken,
                basicAuth = basicAuth,
                requestTimeoutMillis = requestTimeoutMillis,
            ).getHttpClient()
        }
    }

    private fun getHttpClient(): HttpClient {
        return HttpClient(engine = engine) {
            install(HttpTimeout) {
                // HttpTimeout is always installed, but with null the plugin's own defaults stay in
                // place.
                if (this@SeamHttpClient.requestTimeoutMillis != null) {
                    this.requestTimeoutMillis = this@SeamHttpClient.requestTimeoutMillis
                }
            }

            install(Resources)

            install(ContentNegotiation) {
                json(Json {
                    prettyPrint = true
                    isLenient = false
                    // Unknown response fields are skipped instead of failing decoding.
                    ignoreUnknownKeys = true
                    // A null for a non-nullable property that has a default, or an unknown enum
                    // value, falls back to that property's default.
                    coerceInputValues = true
                })
            }

            // Payloads are logged only to a logger the caller supplied; with none, nothing is logged.
            if (clientLogger != null) {
                install(Logging) {
                    logger = clientLogger
                    level = LogLevel.BODY
                }
            }

            defaultRequest {
                url(baseUrl)
                headers {
                    append(HttpHeaders.ContentType, "application/json")
                    clientSessionToken?.let { append("client-session-token", it) }
                    apiToken?.let { append(HttpHeaders.Authorization, "Bearer $it") }
                    // The string is Base64-encoded exactly as given, so it must already be in the
                    // user:password form Basic auth expects.
                    basicAuth?.let { append(HttpHeaders.Authorization, "Basic ${it.encodeBase64()}") }
                }
            }
        }
    }
}
