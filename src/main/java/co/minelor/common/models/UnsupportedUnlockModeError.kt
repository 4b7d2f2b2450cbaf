/*
 * Internal error whose message names the provider that does not support the unlock mode.
 */
package co.minelor.common.models

internal data class UnsupportedUnlockModeError(val providerName: ProviderName) :
    SeamInternalError("Unlock mode not supported for $providerName")
