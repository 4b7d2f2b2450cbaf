package co.minelor.phoneregistration.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One phone of the user, with its provider registrations.
 */
@Serializable
data class Phone(
    @SerialName("phone_id") val phoneId: String? = null,
    @SerialName("phone_registrations") val phoneRegistrations: List<PhoneRegistration>? = null,
)
