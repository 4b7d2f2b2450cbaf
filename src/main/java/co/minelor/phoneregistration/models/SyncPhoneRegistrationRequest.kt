/*
 * Serializable request body pairing an SDK installation id with a provider name and phone OS.
 */
package co.minelor.phoneregistration.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncPhoneRegistrationRequest(
    @SerialName("custom_sdk_installation_id") val sdkInstallationId: String,
    @SerialName("provider_name") val providerName: String,
    @SerialName("phone_os") val phoneOS: PhoneOS,
)
