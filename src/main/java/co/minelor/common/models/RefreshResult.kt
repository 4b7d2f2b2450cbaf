/*
 * Mutable outcome of a refresh, made of request flags and errors to propagate; success means no
 * errors.
 */
package co.minelor.common.models

data class RefreshResult(
    var wantsUnregister: Boolean = false,
    var wantsFastRefresh: Boolean = false,
    var propagateErrors: List<SeamInternalError> = listOf(),
    var unlockNeedsReprovision: Boolean = false,
) {
    /**
     * Computed once at construction, so reassigning propagateErrors later does not change
     * isSuccess.
     */
    val isSuccess = propagateErrors.isEmpty()

    internal companion object {
        val success = RefreshResult()
    }
}
