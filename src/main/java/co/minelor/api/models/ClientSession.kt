/*
 * Carries a session's expiry, read from key expires_at as unparsed text.
 */
package co.minelor.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientSession(
    @SerialName("expires_at")
    val expiresAt: String
)
