/*
 * Helpers that wrap an exception or error into a one-error RefreshResult, test a result for
 * errors, and run a block starting from a new default result.
 */
@file:JvmName("RefreshResultKt")

package co.minelor.common.models

internal fun Exception.toRefreshResult() = RefreshResult(propagateErrors = listOf(this.asSeamSDKError()))

/**
 * A null receiver becomes InternalPhoneNativeUnknownError, so the list always holds one error.
 */
internal fun Throwable?.toRefreshResult() = RefreshResult(propagateErrors = listOf(this?.asSeamSDKError() ?: InternalPhoneNativeUnknownError()))
internal fun SeamInternalError.toRefreshResult() = RefreshResult(propagateErrors = listOf(this))

/**
 * A null result counts as having no error.
 */
internal fun RefreshResult?.hasError(): Boolean = this != null && this.propagateErrors.isNotEmpty()

internal suspend inline fun withRefreshResult(
    block: suspend (result: RefreshResult) -> RefreshResult,
): RefreshResult {
    val result = RefreshResult()
    return block(result)
}
