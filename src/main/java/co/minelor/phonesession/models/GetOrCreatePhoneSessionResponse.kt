/*
 * Response body that carries a PhoneSession under the key phone_session, together with a boolean
 * ok flag.
 */
package co.minelor.phonesession.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetOrCreatePhoneSessionResponse(
    @SerialName("phone_session") val phoneSession: PhoneSession,
    @SerialName("ok") val ok: Boolean,
)
