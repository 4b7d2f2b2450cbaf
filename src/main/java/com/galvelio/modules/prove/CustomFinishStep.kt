package com.galvelio.modules.prove

import com.torrinix.sdk.core.AsyncResult
import com.torrinix.sdk.mobileauth.process.AuthenticationContext
import com.torrinix.sdk.mobileauth.process.FinishStep
import org.json.JSONObject
import java.io.IOException

/**
 * Custom finish step that sends the request through JSONRestClient.
 * This bypasses the SDK's internal HTTP client to use the app's interceptors.
 */
class CustomFinishStep(
    private val headers: Map<String, String>?,
    private val environment: String?,
) : FinishStep<JSONObject> {

    private val restClient: JSONRestClient = JSONRestClient()

    override fun execute(
        input: FinishStep.Input,
        context: AuthenticationContext
    ): AsyncResult<JSONObject> {
        return try {
            // Create request using SDK's input data
            val requestBody = try {
                JSONObject().apply {
                    // With no fingerprint, the request body is an empty JSON object.
                    input.vfp?.let {
                        put("fingerprint", it)
                    }
                }
            } catch (e: Exception) {
                // Returns from execute directly, turning a JSON build failure into a failed
                // result.
                return AsyncResult.completedExceptionally(
                    IOException("Failed to create request JSON: ${e.message}")
                )
            }

            // Make the request using the app's HTTP client
            val response = restClient.putJson(ApiConstants.snaUrl(environment), requestBody, headers)

            // Return the result
            AsyncResult.completed(response)
        } catch (e: Exception) {
            // Network, HTTP-status and parse failures come back as a failed result instead of
            // being thrown. The request runs synchronously on the calling thread.
            AsyncResult.completedExceptionally(e)
        }
    }
}
