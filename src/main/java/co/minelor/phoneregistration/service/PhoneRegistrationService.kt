/*
 * Posts a phone registration sync request to the internal sync endpoint and turns the HTTP outcome
 * into a SeamResult instead of letting exceptions escape. A success status yields the decoded
 * SyncPhoneRegistrationResponse. Otherwise the error body's "error" field is tried with
 * getSeamError, and if that yields nothing, an InternalPhoneNativeHttpError is built from the raw
 * body and status. Anything thrown on the way becomes an SDK error failure.
 */
package co.minelor.phoneregistration.service

import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.asSeamFailure
import co.minelor.common.models.asSeamSDKError
import co.minelor.common.utils.jsonDefaults
import co.minelor.network.getSeamError
import co.minelor.phoneregistration.models.SyncPhoneRegistrationRequest
import co.minelor.phoneregistration.models.SyncPhoneRegistrationResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.content.NullBody
import io.ktor.http.isSuccess
import io.ktor.utils.io.InternalAPI
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.json.jsonObject

internal class PhoneRegistrationService(private val httpClient: HttpClient) {

    @OptIn(InternalAPI::class)
    suspend fun syncPhoneRegistrations(
        body: SyncPhoneRegistrationRequest?,
    ): SeamResult<SyncPhoneRegistrationResponse> =
        @Suppress("TooGenericExceptionCaught")
        try {
            val response =
                httpClient.post(SyncPhoneRegistrations()) {
                    // A missing body is sent as NullBody but still typed as the request
                    if (body == null) {
                        setBody(NullBody)
                        bodyType = typeInfo<SyncPhoneRegistrationRequest>()
                    } else {
                        setBody(body)
                    }
                }
            // isSuccess accepts any status from 200 through 299, so each of these is decoded as a
            // response body.
            if (response.status.isSuccess()) {
                SeamSuccess(response.body<SyncPhoneRegistrationResponse>())
            } else {
                // The body is read once as text so that both the JSON parse and the fallback error
                // can use the same string.
                val errorBody = response.bodyAsText()
                val seamError =
                    try {
                        // A body that is not valid JSON, or not a JSON object, throws here and
                        // yields null, which leads to the fallback error below.
                        val bodyElement = jsonDefaults.parseToJsonElement(errorBody)
                        val errorField = bodyElement.jsonObject["error"]
                        getSeamError(errorField)
                    } catch (e: Exception) {
                        null
                    }
                when {
                    // With no recognised Seam error, the raw text and numeric status, such as 500,
                    // go into InternalPhoneNativeHttpError.
                    seamError != null -> seamError.asSeamFailure()

                    else ->
                        InternalPhoneNativeHttpError
                            .fromJsonResponse(errorBody, response.status.value)
                            .asSeamFailure()
                }
            }
        } catch (e: Throwable) {
            // Failures in sending, in reading the error text or in decoding a success body all end
            // up here as an SDK error.
            e.asSeamSDKError().asSeamFailure()
        }
}
