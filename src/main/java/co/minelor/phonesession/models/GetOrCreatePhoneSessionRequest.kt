/*
 * Request body that pairs an SDK installation id with a phone OS.
 */
package co.minelor.phonesession.models

import co.minelor.phoneregistration.models.PhoneOS
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property sdkInstallationId is read and written under the JSON key
 * custom_sdk_installation_id.
 */
@Serializable
data class GetOrCreatePhoneSessionRequest(
    @SerialName("custom_sdk_installation_id") val sdkInstallationId: String,
    @SerialName("phone_os") val phoneOS: PhoneOS,
)
