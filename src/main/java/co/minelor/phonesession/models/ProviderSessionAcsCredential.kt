/*
 * Holds one access credential tied to a provider session as a kotlinx.serialization data class,
 * mapping snake_case JSON keys onto Kotlin properties and reading the three timestamps as ISO-8601
 * strings into Instant values.
 */
package co.minelor.phonesession.models

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only startsAt, endsAt and the two metadata fields have null defaults, so only they may be
 * missing from the input; acsCredentialId accepts null but, having no default, its key is still
 * required. The key visionline_metadata fills assaAbloyVisionlineMetadata.
 */
@Serializable
data class ProviderSessionAcsCredential(
    @SerialName(value = "acs_credential_id")
    val acsCredentialId: String?,
    @SerialName(value = "acs_user_id")
    val acsUserId: String,
    @SerialName(value = "display_name")
    val displayName: String,
    @SerialName(value = "acs_system_id")
    val acsSystemId: String,
    @SerialName(value = "access_method")
    val accessMethod: String,
    @SerialName(value = "workspace_id")
    val workspaceId: String,
    @SerialName(value = "created_at")
    @Serializable(with = InstantIso8601Serializer::class)
    val createdAt: Instant,
    @SerialName(value = "starts_at")
    @Serializable(with = InstantIso8601Serializer::class)
    val startsAt: Instant? = null,
    @SerialName(value = "ends_at")
    @Serializable(with = InstantIso8601Serializer::class)
    val endsAt: Instant? = null,
    @SerialName(value = "is_one_time_use")
    val isOneTimeUse: Boolean,
    @SerialName(value = "is_multi_phone_sync_credential")
    val isMultiPhoneSyncCredential: Boolean,
    @SerialName(value = "is_managed")
    val isManaged: Boolean,
    @SerialName(value = "acs_entrances")
    val acsEntrances: List<AcsEntrance>,
    @SerialName(value = "assa_abloy_vostio_metadata")
    val assaAbloyVostioMetadata: AssaAbloyVostioMetadata? = null,
    @SerialName(value = "visionline_metadata")
    val assaAbloyVisionlineMetadata: AssaAbloyVisionlineMetadata? = null,
)
