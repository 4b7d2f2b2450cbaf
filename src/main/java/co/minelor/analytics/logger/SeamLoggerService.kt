/*
 * Sends a log batch to `LogResource` as an `application/x-ndjson` POST and converts the outcome
 * into a `SeamResult`. A success status yields `SeamSuccess(Unit)`. Any other status has its body
 * read and parsed for a Seam error, falling back to an `InternalPhoneNativeHttpError` built from
 * the raw body and the status code. Thrown errors become failures, except cancellation.
 */
package co.minelor.analytics.logger

import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.asSeamFailure
import co.minelor.common.models.asSeamSDKError
import co.minelor.common.utils.jsonDefaults
import co.minelor.network.getSeamError
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.jsonObject

internal class SeamLoggerService(private val httpClient: HttpClient) {
    suspend fun postLog(body: String): SeamResult<Unit> {
        val resource = LogResource()
        return try {
            val response = httpClient.post(resource) {
                // Matches the body built by the repository, which is one JSON object per line.
                contentType(ContentType("application", "x-ndjson"))
                setBody(body)
            }
            if (response.status.isSuccess()) {
                SeamSuccess(Unit)
            } else {
                // The body is read only for non-success statuses, to build the error.
                val responseBody = response.bodyAsText()
                // Falls back to a generic HTTP error when the body carries no parsable Seam error
                val seamError = try {
                    // Malformed JSON or a body that is not a JSON object throws here and leaves
                    // `seamError` null.
                    getSeamError(jsonDefaults.parseToJsonElement(responseBody).jsonObject["error"])
                } catch (e: Exception) {
                    null
                }

                (
                    seamError ?: InternalPhoneNativeHttpError.fromJsonResponse(
                        responseBody,
                        response.status.value,
                    )
                ).asSeamFailure()
            }
        } catch (error: CancellationException) {
            // This catch has to come before the `Throwable` catch below, or coroutine cancellation
            // would be turned into an ordinary failure result.
            throw error
        } catch (error: Throwable) {
            // Any other thrown error, including network failures, is returned as a failure instead
            // of propagating; cancellation propagates.
            error.asSeamSDKError().asSeamFailure()
        }
    }
}
