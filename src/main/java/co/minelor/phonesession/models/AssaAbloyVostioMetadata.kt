package co.minelor.phonesession.models

import kotlinx.serialization.Serializable

/**
 * Credential metadata for Vostio.
 * @param description Optional description.
 */
@Serializable
data class AssaAbloyVostioMetadata(
    val description: String? = null
)
