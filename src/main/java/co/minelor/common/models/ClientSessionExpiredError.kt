/*
 * Error with an optional request id and caller-supplied message; only this module can construct
 * it.
 */
package co.minelor.common.models

data class ClientSessionExpiredError internal constructor(
    val requestId: RequestId? = null,
    override val message: String,
    override val underlyingError: Throwable? = null,
) : SeamInternalError(
    message = message,
    underlyingError = underlyingError,
)
