/*
 * Internal error for an unauthorized request, with an optional request id and cause.
 */
package co.minelor.common.models

internal data class UnauthorizedError(
    val requestId: String? = null,
    override val message: String,
    override val underlyingError: Throwable? = null,
) : SeamInternalError(message, underlyingError)
