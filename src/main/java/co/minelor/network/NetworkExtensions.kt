/*
 * Wraps Ktor GET, POST and PUT calls so callers get a SeamResult instead of a raw response or a
 * thrown exception. Each wrapper sends a request built from a typed resource and an optional
 * builder block. On a 2xx status it decodes the body, and otherwise it reads the body as text and
 * passes its "error" object to getSeamError. If that gives no known error, the raw text and status
 * code go into InternalPhoneNativeHttpError. Coroutine cancellation is rethrown, and any other
 * throwable becomes an SDK-error failure; handleError applies the same non-2xx mapping to a
 * response the caller already holds.
 */
package co.minelor.network

import co.minelor.common.models.ClientSessionExpiredError
import co.minelor.common.models.InternalPhoneNativeHttpError
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamInternalError
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.UnauthorizedError
import co.minelor.common.models.asSeamFailure
import co.minelor.common.models.asSeamSDKError
import co.minelor.common.utils.jsonDefaults
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.plugins.resources.put
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * These are the only two server error "type" values getSeamError recognises; the match is exact
 * and case-sensitive, and any other type yields null.
 */
private const val UNAUTHORIZED = "unauthorized"
private const val CLIENT_SESSION_EXPIRED_TYPE = "client_session_expired"

/**
 * Sends a POST and decodes a 2xx body as T, so T must be a type the client's content negotiation
 * can deserialize.
 */
@Suppress("NAME_SHADOWING")
internal suspend inline fun <reified T, reified R : Any> HttpClient.postAsSeamResult(
    resource: R,
    block: HttpRequestBuilder.() -> Unit = {}
): SeamResult<T> {
    // Covers the request, the decoding of T and the error mapping, so a network failure or a 2xx
    // body that does not fit T also ends as a failure result rather than an exception.
    try {
        // Stays null unless the error body parses as JSON and carries a recognised type, which
        // sends control to the InternalPhoneNativeHttpError fallback.
        var serverErrors: SeamInternalError? = null

        return post(resource) {
            block()
        }.let {
            if (it.status.isSuccess()) {
                SeamSuccess(it.body<T>())
            } else {
                // The body is read once as text so the same string can be parsed and also handed
                // raw to the fallback.
                val responseText = it.bodyAsText()
                try {
                    val json = jsonDefaults.parseToJsonElement(responseText)
                    // A body that is not JSON, or whose root is not an object, throws here and is
                    // swallowed; for example an HTML page with status 502 becomes
                    // InternalPhoneNativeHttpError built from that text and 502.
                    serverErrors = getSeamError(json.jsonObject["error"])
                } catch (ignored: Exception) {}
                (
                    serverErrors
                        ?: InternalPhoneNativeHttpError.fromJsonResponse(
                            responseText,
                            it.status.value
                        )
                ).asSeamFailure<T>()
            }
        }
    } catch (e: CancellationException) {
        // This clause must stay before the Throwable clause, otherwise cancelling the calling
        // coroutine would be turned into an ordinary failure result instead of propagating.
        throw e
    } catch (e: Throwable) {
        return e.asSeamSDKError().asSeamFailure<T>()
    }
}

/**
 * Same flow as postAsSeamResult, except that a 2xx body is never read, so an empty success
 * response such as a 204 needs no decoding.
 */
@Suppress("NAME_SHADOWING")
internal suspend inline fun <reified R : Any> HttpClient.postAsSeamResultUnit(
    resource: R,
    block: HttpRequestBuilder.() -> Unit = {}
): SeamResult<Unit> {
    try {
        var serverErrors: SeamInternalError? = null

        return post(resource) {
            block()
        }.let {
            if (it.status.isSuccess()) {
                SeamSuccess(Unit)
            } else {
                val responseText = it.bodyAsText()
                try {
                    val json = jsonDefaults.parseToJsonElement(responseText)
                    serverErrors = getSeamError(json.jsonObject["error"])
                } catch (ignored: Exception) {
                }
                (
                    serverErrors
                        ?: InternalPhoneNativeHttpError.fromJsonResponse(
                            responseText,
                            it.status.value
                        )
                ).asSeamFailure<Unit>()
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        return e.asSeamSDKError().asSeamFailure<Unit>()
    }
}

/**
 * GET counterpart of postAsSeamResult, with the same status handling and exception mapping.
 */
@Suppress("NAME_SHADOWING")
internal suspend inline fun <reified T, reified R : Any> HttpClient.getAsSeamResult(
    resource: R,
    block: HttpRequestBuilder.() -> Unit = {}
): SeamResult<T> {
    try {
        var serverErrors: SeamInternalError? = null

        return get(resource) {
            block()
        }.let {
            if (it.status.isSuccess()) {
                SeamSuccess(it.body<T>())
            } else {
                val responseText = it.bodyAsText()
                try {
                    val json = jsonDefaults.parseToJsonElement(responseText)
                    serverErrors = getSeamError(json.jsonObject["error"])
                } catch (ignored: Exception) { }
                (
                    serverErrors
                        ?: InternalPhoneNativeHttpError.fromJsonResponse(
                            responseText,
                            it.status.value
                        )
                ).asSeamFailure<T>()
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        return e.asSeamSDKError().asSeamFailure<T>()
    }
}

/**
 * PUT counterpart of postAsSeamResult, with the same status handling and exception mapping.
 */
@Suppress("NAME_SHADOWING")
internal suspend inline fun <reified T, reified R : Any> HttpClient.putAsSeamResult(
    resource: R,
    block: HttpRequestBuilder.() -> Unit = {}
): SeamResult<T> {
    try {
        var serverErrors: SeamInternalError? = null

        return put(resource) {
            block()
        }.let {
            if (it.status.isSuccess()) {
                SeamSuccess(it.body<T>())
            } else {
                val responseText = it.bodyAsText()
                try {
                    val json = jsonDefaults.parseToJsonElement(responseText)
                    serverErrors = getSeamError(json.jsonObject["error"])
                } catch (ignored: Exception) { }
                (
                    serverErrors
                        ?: InternalPhoneNativeHttpError.fromJsonResponse(
                            responseText,
                            it.status.value
                        )
                ).asSeamFailure<T>()
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        return e.asSeamSDKError().asSeamFailure<T>()
    }
}

/**
 * Always returns a failure, whatever the status. Unlike the wrappers above, an exception from
 * bodyAsText is not caught here and reaches the caller.
 */
@Suppress("NAME_SHADOWING")
internal suspend fun <T> HttpResponse.handleError(): SeamFailure<T> {
    var serverErrors: SeamInternalError? = null
    val responseText = bodyAsText()

    try {
        val json = jsonDefaults.parseToJsonElement(responseText)
        serverErrors = getSeamError(json.jsonObject["error"])
    } catch (ignored: Exception) { }

    return (
        serverErrors
            ?: InternalPhoneNativeHttpError.fromJsonResponse(responseText, status.value)
    ).asSeamFailure<T>()
}

// Maps the server's "error" object to a known SDK error, or null if the type is not recognised.
fun getSeamError(error: JsonElement?): SeamInternalError? {
    // If the JSON has the wrong shape, for example "error" is a string or "type" is an object, the
    // accessors throw, and the exception is swallowed so the result is null.
    try {
        error?.jsonObject?.let {
            val type = it["type"]?.jsonPrimitive?.content
            val requestId = it["request_id"]?.jsonPrimitive?.content
            val message = it["message"]?.jsonPrimitive?.content
            if (type == CLIENT_SESSION_EXPIRED_TYPE) {
                // A missing message becomes an empty string, while a missing request_id stays
                // null.
                return ClientSessionExpiredError(requestId, message ?: "")
            }
            if (type == UNAUTHORIZED) {
                return UnauthorizedError(requestId, message ?: "")
            }
        }
        // Reached when error is null or its type matches neither constant.
        return null
    } catch (ignored: Exception) { }
    return null
}
