/*
 * Posts a get-or-create phone session request through Ktor and turns every outcome into a
 * SeamResult. A 2xx response is deserialized into the response model. Any other status first tries
 * the JSON "error" object, then falls back to a raw-text HTTP error carrying the status code.
 * Thrown exceptions become SDK errors, except cancellation.
 */
package co.minelor.phonesession.service

import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamInternalError
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.asSeamFailure
import co.minelor.common.models.asSeamSDKError
import co.minelor.common.utils.jsonDefaults
import co.minelor.network.getSeamError
import co.minelor.phonesession.models.GetOrCreatePhoneSessionRequest
import co.minelor.phonesession.models.GetOrCreatePhoneSessionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.jsonObject

class PhoneSessionService(private val httpClient: HttpClient) {
  suspend fun getOrCreatePhoneSession(
    body: GetOrCreatePhoneSessionRequest
  ): SeamResult<GetOrCreatePhoneSessionResponse> {
    try {
      return httpClient.post(GetOrCreatePhoneSession()) {
          setBody(body)
        }.let{ response ->
          if (response.status.isSuccess()) {
            // let is inline, so this returns from the whole function, and a deserialization
            // failure here falls to the Throwable catch below.
            return SeamSuccess(response.body<GetOrCreatePhoneSessionResponse>())
          } else {
            var seamError: SeamInternalError?
            val responseText = response.bodyAsText()
            // Prefer the structured "error" object; fall back to the raw response text otherwise
            try {
              val json = jsonDefaults.parseToJsonElement(responseText).jsonObject["error"]
              seamError = getSeamError(json)
            } catch (e: Exception) {
              // Malformed JSON, a non-object body or a failure inside getSeamError all land here
              // and select the raw-text fallback.
              seamError = null
            }
            return (
              seamError
                ?: InternalPhoneNativeHttpError.fromJsonResponse(responseText, response.status.value)
            ).asSeamFailure()
          }
        }
    } catch (t: CancellationException) {
        // Rethrown so that coroutine cancellation propagates instead of being reported as an SDK
        // failure.
        throw t
    } catch (t: Throwable) {
      return t.asSeamSDKError().asSeamFailure()
    }
  }
}
