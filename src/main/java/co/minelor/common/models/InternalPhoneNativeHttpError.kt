package co.minelor.common.models

import co.minelor.common.utils.getJsonDefaults
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

/**
 * Represents an HTTP error that occurred during a Seam API call.
 *
 * It contains details about the failed request, including the status code,
 * the route, and the error message/stack trace from the API if available.
 *
 * @property code The HTTP status code returned by the API.
 * @property route The API endpoint that was called.
 * @property apiErrorType The type of error returned by the API, if available.
 * @property apiStack The stack trace from the API, if available.
 */
@SerialName("internal_phone_native_http_error")
@Serializable
data class InternalPhoneNativeHttpError @OptIn(ExperimentalSeamPhoneNativeApi::class) constructor(
    val apiMessage: String,
    val code: Int,
    val route: String? = null,
    @SerialName("api_error_type") val apiErrorType: String? = null,
    @SerialName("api_stack_trace") val apiStack: String? = null,
    @Transient override val underlyingError: Throwable? = null,
) : SeamInternalError(apiMessage, underlyingError) {
    /**
     * Expected body shape is {"error": {"type", "message", "stack"}}. Every field defaults to
     * null, so a body missing "error" or any inner key still decodes.
     */
    @Serializable
    private data class ApiErrorResponse @OptIn(ExperimentalSeamPhoneNativeApi::class) constructor(
        val error: ErrorDetails? = null,
    ) {
        @Serializable
        @OptIn(ExperimentalSeamPhoneNativeApi::class)
        data class ErrorDetails(
            @SerialName("type") val type: String? = null,
            @SerialName("message") val message: String? = null,
            @SerialName("stack") val stack: String? = null,
        )
    }

    companion object {
        /**
         * Builds the error from a raw response body, keeping the caller's status code and route
         * whatever the body holds.
         */
        @OptIn(ExperimentalSeamPhoneNativeApi::class)
        fun fromJsonResponse(
            jsonResponse: String,
            code: Int,
            underlyingError: Throwable? = null,
            jsonParser: Json = @OptIn(ExperimentalSeamPhoneNativeApi::class) getJsonDefaults(),
            route: String? = null,
        ): InternalPhoneNativeHttpError {
            // Any decode failure, such as an empty, non-JSON or differently shaped body, becomes
            // null rather than propagating, so building this error never throws because of the
            // response text.
            val apiErrorResponse = try {
                jsonParser.decodeFromString<ApiErrorResponse>(jsonResponse)
            } catch (e: Exception) {
                null
            }
            // With no parsed error message, apiMessage falls back to "Unknown error", and
            // apiErrorType and apiStack stay null.
            return InternalPhoneNativeHttpError(
                apiMessage = apiErrorResponse?.error?.message ?: "Unknown error",
                code = code,
                route = route,
                apiErrorType = apiErrorResponse?.error?.type,
                apiStack = apiErrorResponse?.error?.stack,
                underlyingError = underlyingError,
            )
        }
    }
}
