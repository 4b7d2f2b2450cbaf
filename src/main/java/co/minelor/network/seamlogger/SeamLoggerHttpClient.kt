/*
 * Builds a Ktor client for the logger endpoints through SeamHttpClient.Builder, so each request by
 * default sends apiToken as a Bearer Authorization header; bodies are logged only when logger is
 * non-null.
 */
package co.minelor.network.seamlogger

import co.minelor.network.SeamHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.plugins.logging.Logger

class SeamLoggerHttpClient(
    val baseUrl: String = BASE_URL,
    val apiToken: String,
    val logger: Logger?,
) {
    fun getHttpClient(): HttpClient {
        return SeamHttpClient.Builder {
            this.baseUrl = this@SeamLoggerHttpClient.baseUrl
            this.apiToken = this@SeamLoggerHttpClient.apiToken
            this.logger = this@SeamLoggerHttpClient.logger
        }.build()
    }

    /**
     * The system property is read once, when the companion initializes, so later changes are not
     * seen.
     */
    companion object {
        /**
         * The base URL for the logger endpoints; the system property seam.loggerUrl points it elsewhere.
         */
        private val BASE_URL = System.getProperty("seam.loggerUrl", "https://gateway.api.example")
    }

}
