/*
 * Serializable payload holding one installation id, keyed as custom_sdk_installation_id when
 * encoded.
 */
package co.minelor.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeactivateDeviceRequest(
    @SerialName("custom_sdk_installation_id")
    val sdkInstallationId: String
)
