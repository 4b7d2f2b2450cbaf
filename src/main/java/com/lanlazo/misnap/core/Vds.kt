package com.lanlazo.misnap.core

import kotlinx.serialization.Serializable

/** Root Data Object containing required header & optional payload */
@Serializable
data class Vds(
    val header: VdsHeader,
    val encryptedPayload: String? = null
) {
    /** Mandatory header */
    @Serializable
    data class VdsHeader(
        val country: String,
        val featureDefinitionReference: Int,
        val typeCategory: Int
    )
}
