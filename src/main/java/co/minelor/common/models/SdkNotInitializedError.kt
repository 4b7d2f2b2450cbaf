/*
 * Error raised when a provider's SDK is used before initialization.
 */
package co.minelor.common.models

data class SdkNotInitializedError(val providerName: ProviderName) :
    SeamInternalError(
        message = "SDK not initialized for $providerName",
        underlyingError = null
    )
