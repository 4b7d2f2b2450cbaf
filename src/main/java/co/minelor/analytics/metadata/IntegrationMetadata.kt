/*
 * Describes one integration's state; only the provider name is required, and every other field
 * defaults to null.
 */
package co.minelor.analytics.metadata

data class IntegrationMetadata(
  val providerName: String,
  val sdkVersion: String? = null,
  val lastError: String? = null,
  val lastReaderCommunication: String? = null,
  val lastTsmCommunicationTimestamp: String? = null,
  val externalKeyIds: List<String>? = null,
  val isPersonalized: Boolean? = null,
  val appVersion: String? = null,
  val id: String? = null,
  val server: String? = null,
  val lastServerSyncDate: String? = null,
  val errors: List<Int>? = null,
)
