/*
 * Serializable reply that holds a client session under the client_session key, plus an ok flag.
 */
package co.minelor.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeamApiClientSessionResponse(
    @SerialName("client_session") val clientSession: ClientSession,
    val ok: Boolean,
)
