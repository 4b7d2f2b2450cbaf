/*
 * Internal error whose message names the provider with an unlock in progress.
 */
package co.minelor.common.models

internal data class UnlockInProgressError(val providerName: ProviderName) :
    SeamInternalError("Unlock in progress for $providerName")
