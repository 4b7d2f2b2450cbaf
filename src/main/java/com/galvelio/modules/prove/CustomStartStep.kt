/*
 * Builds the start request for the authentication flow and sends it as a POST through
 * JSONRestClient to the SNA URL from ApiConstants, which picks the host from the environment
 * unless a system property replaces it. The wrapped reply is then checked: an error object inside
 * "body" fails the step, and "body.redirectUrl" becomes the completed result.
 */
package com.galvelio.modules.prove

import com.torrinix.sdk.core.AsyncResult
import com.torrinix.sdk.mobileauth.process.AuthenticationContext
import com.torrinix.sdk.mobileauth.process.StartStep
import org.json.JSONObject
import java.io.IOException

/**Custom start step that sends the request through JSONRestClient.
 * This bypasses the SDK's internal HTTP client to use the app's interceptors.
 */
class CustomStartStep(
    private val headers: Map<String, String>?,
    private val environment: String?,
) : StartStep {

    // JSON REST client with the default 30s timeout
    private val restClient: JSONRestClient = JSONRestClient()

    override fun execute(
        input: StartStep.Input,
        context: AuthenticationContext
    ): AsyncResult<String> {
        // Every exception below, including the IOExceptions thrown on purpose, is caught at the
        // end and returned as an exceptionally completed result instead of propagating.
        return try {
            val requestBody = try {
                JSONObject().apply {
                    // With no IP the request body is the empty object {}.
                    input.deviceDescriptor.ip?.let {
                        put("deviceIpAddress", it)
                    }
                }
            } catch (e: Exception) {
                return AsyncResult.completedExceptionally(
                    IOException("Failed to create request JSON: ${e.message}")
                )
            }

            // Make the request using the app's HTTP client
            val response = restClient.postJson(
                ApiConstants.snaUrl(environment),
                requestBody,
                headers
            )

            // postJson puts the parsed reply under "body" next to "headers"; a successful status
            // whose body still carries an error is treated as a failure here.
            if (response.has("body") &&
                response.getJSONObject("body").has("error")
            ) {
                val errorMessage = response.getJSONObject("body")
                    .getJSONObject("error")
                    .optString("message", "Unknown error")
                throw IOException(errorMessage)
            }
            if (response.has("body") && response.getJSONObject("body").has("redirectUrl")) {
                AsyncResult.completed(response.getJSONObject("body").optString("redirectUrl"))
            } else {
                throw IOException("Missing redirectUrl in response body")
            }
        } catch (e: Exception) {
            // JSONExceptions from getJSONObject, such as a "body" that is not an object, also end
            // up here.
            AsyncResult.completedExceptionally(e)
        }
    }
}
