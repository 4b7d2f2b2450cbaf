/*
 * Chooses how HTTP traffic is served. The dummy session token gets a client on a mock engine. Any
 * other token gets a client for the given base URL that sends that token and logs under the http
 * tag.
 */
package co.minelor.core.api

import co.minelor.analytics.logger.SeamLogger
import co.minelor.core.dummydata.DummyConstants
import co.minelor.network.SeamHttpClient
import io.ktor.client.HttpClient

internal class SeamHttpClientBuilder {
    companion object {
        private val dummyConstants = DummyConstants()
        fun buildHttpClient(
            clientSessionToken: String,
            seamBaseUrl: String,
        ): HttpClient =
            when (clientSessionToken) {
                // Only an exact match selects the mock path, and this branch ignores the base URL.
                DummyConstants.SEAM_DUMMY_CST -> {
                    SeamHttpClient.Builder { engine = dummyConstants.mockEngine }.build()
                }

                else -> {
                    SeamHttpClient.Builder {
                        baseUrl = seamBaseUrl
                        this.clientSessionToken = clientSessionToken
                        logger = SeamLogger("http")
                    }.build()
                }
            }
    }
}
