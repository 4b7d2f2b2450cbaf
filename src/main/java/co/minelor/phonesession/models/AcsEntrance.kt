/*
 * Maps one entrance record to and from JSON, pairing snake_case keys with Kotlin properties.
 */
package co.minelor.phonesession.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is absent.
 */
@Serializable
data class AcsEntrance(
    @SerialName("acs_entrance_id")
    val acsEntranceId: String,

    @SerialName("acs_system_id")
    val acsSystemId: String,

    @SerialName("workspace_id")
    val workspaceId: String,

    @SerialName("display_name")
    val displayName: String,

    @SerialName("created_at")
    val createdAt: String
)
