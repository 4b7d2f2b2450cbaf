/*
 * Converts any throwable into a SeamInternalError, passing existing ones through unchanged.
 */
package co.minelor.common.models

internal fun Throwable.asSeamSDKError(): SeamInternalError = when (this) {
    is SeamInternalError -> this
    else -> InternalPhoneNativeUnknownError(underlyingError = this)
}
