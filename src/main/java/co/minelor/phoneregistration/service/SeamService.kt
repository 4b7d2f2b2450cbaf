/*
 * Wraps four POST calls to the Seam API and turns each outcome into a SeamResult instead of
 * letting errors escape. Each method posts a resource object through Ktor's resources plugin on
 * the shared HttpClient, optionally with a request body. A 2xx response is decoded into the
 * method's response type and wrapped in SeamSuccess. Any other status becomes a failure built from
 * the body's "error" field, or from the raw text and status code when that field cannot be read.
 * Any exception thrown along the way becomes an SDK error failure, so no method throws.
 */
package co.minelor.phoneregistration.service

import co.minelor.api.models.DeactivateDeviceRequest
import co.minelor.api.models.DeactivateDeviceResponse
import co.minelor.api.models.HealthRequest
import co.minelor.api.models.HealthResponse
import co.minelor.api.models.SeamApiClientSessionResponse
import co.minelor.api.models.SeamMetricTokenRequest
import co.minelor.api.models.SeamMetricTokenResponse
import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.asSeamFailure
import co.minelor.common.models.asSeamSDKError
import co.minelor.common.utils.jsonDefaults
import co.minelor.network.getSeamError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.jsonObject

/**
 * Holds no state besides the injected client, so calls are independent and can run in any order.
 */
public class SeamService(private val httpClient: HttpClient) {

    /**
     * Sends an empty HealthRequest as the JSON body.
     */
    public suspend fun getHealth(): SeamResult<HealthResponse> {
        return try {
            val response = httpClient.post(
                Health(),
            ) {
                setBody(HealthRequest())
            }

            // isSuccess is true only for status codes 200 through 299, so redirects and 4xx or 5xx
            // responses go to the error branch.
            if (response.status.isSuccess()) {
                SeamSuccess(response.body<HealthResponse>())
            } else {
                // The body is read once as text so both the JSON parse and the fallback use the
                // same string.
                val responseText = response.bodyAsText()
                // parseToJsonElement throws on malformed JSON, and jsonObject throws when the root
                // is not an object; either exception is caught and yields null.
                val error = try {
                    getSeamError(
                        jsonDefaults.parseToJsonElement(responseText)
                            .jsonObject["error"],
                    )
                } catch (t: Exception) {
                    // A null here, or a null result from getSeamError, falls through to the
                    // fallback. For example, a 502 with an HTML page builds fromJsonResponse(html,
                    // 502).
                    null
                } ?: InternalPhoneNativeHttpError.fromJsonResponse(
                    responseText,
                    response.status.value,
                )
                error.asSeamFailure()
            }
        } catch (e: Throwable) {
            // Catches connection failures, body decoding errors and exceptions from the error
            // branch, and converts each into a failure result.
            e.asSeamSDKError().asSeamFailure()
        }
    }

    /**
     * Unlike the other three calls, this one sends no request body.
     */
    public suspend fun getClientSessions(): SeamResult<SeamApiClientSessionResponse> {
        return try {
            val response = httpClient.post(
                GetClientSessions(),
            )

            if (response.status.isSuccess()) {
                SeamSuccess(response.body<SeamApiClientSessionResponse>())
            } else {
                val responseText = response.bodyAsText()
                val error = try {
                    getSeamError(
                        jsonDefaults.parseToJsonElement(responseText)
                            .jsonObject["error"],
                    )
                } catch (t: Exception) {
                    null
                } ?: InternalPhoneNativeHttpError.fromJsonResponse(
                    responseText,
                    response.status.value,
                )
                error.asSeamFailure()
            }
        } catch (e: Throwable) {
            e.asSeamSDKError().asSeamFailure()
        }
    }

    /**
     * The installationId is sent inside SeamMetricTokenRequest; its format is not checked here.
     */
    internal suspend fun getMetricToken(installationId: String): SeamResult<SeamMetricTokenResponse> {
        return try {
            val response = httpClient.post(
                MetricToken(),
            ) {
                setBody(SeamMetricTokenRequest(installationId))
            }

            if (response.status.isSuccess()) {
                SeamSuccess(response.body<SeamMetricTokenResponse>())
            } else {
                val responseText = response.bodyAsText()
                val error = try {
                    getSeamError(
                        jsonDefaults.parseToJsonElement(responseText)
                            .jsonObject["error"],
                    )
                } catch (t: Exception) {
                    null
                } ?: InternalPhoneNativeHttpError.fromJsonResponse(
                    responseText,
                    response.status.value,
                )
                error.asSeamFailure()
            }
        } catch (e: Throwable) {
            e.asSeamSDKError().asSeamFailure()
        }
    }

    /**
     * The sdkInstallationId is wrapped in DeactivateDeviceRequest and posted, with the same
     * success and error handling as the other calls.
     */
    internal suspend fun deactivateDevice(sdkInstallationId: String): SeamResult<DeactivateDeviceResponse> {
        return try {
            val response = httpClient.post(
                DeactivateDevice(),
            ) {
                setBody(DeactivateDeviceRequest(sdkInstallationId))
            }

            if (response.status.isSuccess()) {
                SeamSuccess(response.body<DeactivateDeviceResponse>())
            } else {
                val responseText = response.bodyAsText()
                val error = try {
                    getSeamError(
                        jsonDefaults.parseToJsonElement(responseText)
                            .jsonObject["error"],
                    )
                } catch (t: Exception) {
                    null
                } ?: InternalPhoneNativeHttpError.fromJsonResponse(
                    responseText,
                    response.status.value,
                )
                error.asSeamFailure()
            }
        } catch (e: Throwable) {
            e.asSeamSDKError().asSeamFailure()
        }
    }
}
