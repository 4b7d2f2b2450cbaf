/*
 * Holds Salto Space registration state serialized under snake_case JSON keys, with both fields
 * defaulting to null.
 */
package co.minelor.integrations.saltospace.models

import co.minelor.phoneregistration.models.RegistrationProviderState
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SaltoSpaceProviderState(
    @SerialName("installation_id")
    val installationId: String? = null,
    @SerialName("binary_data") val binaryData: String? = null
) : RegistrationProviderState {
    /**
     * True only when both fields are non-null; empty strings still count as data.
     */
    override fun hasData(): Boolean {
        return installationId != null && binaryData != null
    }
}
