/*
 * Serializable phone registration record with snake_case JSON keys; its provider state is kept as
 * raw JSON.
 */
package co.minelor.phoneregistration.models

import co.minelor.common.models.ProviderName
import co.minelor.common.utils.hasContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only phoneRegistrationId is required when decoding; missing optional keys become null.
 */
@Serializable
data class PhoneRegistration(
    @SerialName("provider_name") val providerName: ProviderName? = null,
    @SerialName("phone_registration_id") val phoneRegistrationId: String,
    @SerialName("provider_state") val providerState: JsonElement? = null,
    @SerialName("is_being_activated") val isBeingActivated: Boolean? = null,
) {
    /**
     * The short-circuit ensures hasContent runs only on a present state.
     */
    fun hasProviderStateContent(): Boolean = providerState != null && providerState.hasContent()

}
