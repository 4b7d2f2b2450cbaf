/*
 * Internal serializable token whose expiry is read from the expires_at key as a Long.
 */
package co.minelor.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SeamMetricToken(
    val token: String,
    @SerialName("expires_at") val expiresAt: Long,
)
