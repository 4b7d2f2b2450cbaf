package co.minelor.phonesession.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Credential metadata for Visionline.
 * @param cardId The credential ID, serialized as "credential_id".
 */
@Serializable
data class AssaAbloyVisionlineMetadata(
    @SerialName("credential_id")
    val cardId: String? = null
)
