/*
 * Reports an integration failure, passing the base error a text that names the provider.
 */
package co.minelor.common.models

internal data class InternalIntegrationError(
  val providerName: ProviderName,
  override val message: String,
) : SeamInternalError("Internal integration error for $providerName. $message")
