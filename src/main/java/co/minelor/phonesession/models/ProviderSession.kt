/*
 * Serializable pairing of one phone registration with its list of acs_credentials entries, read
 * from snake_case JSON keys.
 */
package co.minelor.phonesession.models

import co.minelor.phoneregistration.models.PhoneRegistration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required because neither property has a default.
 */
@Serializable
data class ProviderSession(
    @SerialName("phone_registration") val phoneRegistration:PhoneRegistration,
    @SerialName("acs_credentials") val providerSessionAcsCredentials: List<ProviderSessionAcsCredential>,
)
