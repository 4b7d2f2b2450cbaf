/*
 * Holds the offline snapshot stored as JSON: registrations, provider configurations and credential
 * lists keyed by string ids, plus a sync time and a schema version. Every field has a default, so
 * an empty JSON object decodes to an empty cache.
 */
package co.minelor.core.sdk

import co.minelor.common.models.SeamProviderConfigurationType
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SeamOfflineCache(
    @SerialName("phone_registrations")
    val phoneRegistrations: Map<String, PhoneRegistration> = emptyMap(),

    @SerialName("provider_configurations")
    val providerConfigurations: Map<String, SeamProviderConfigurationType> = emptyMap(),

    @SerialName("acs_credentials")
    val acsCredentials: Map<String, List<ProviderSessionAcsCredential>> = emptyMap(),

    @SerialName("last_sync_timestamp")
    val lastSyncTimestamp: Long = 0,

    @SerialName("version")
    val version: Int = CURRENT_VERSION,
) {
    companion object {
        const val CURRENT_VERSION = 1
    }
}
