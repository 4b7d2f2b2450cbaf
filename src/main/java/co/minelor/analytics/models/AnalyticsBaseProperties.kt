/*
 * Holds the base properties sent with an analytics event as a kotlinx-serialized data class, with
 * free-form extra data in a JSON value that defaults to an empty object.
 */
package co.minelor.analytics.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject

/**
 * The session ID, schema version, environment and platform have no defaults, so decoding fails if
 * any is missing. "\$groups" escapes the dollar sign, giving the literal key $groups. networkType
 * has no SerialName, so its key stays camelCase.
 */
@Serializable
data class AnalyticsBaseProperties(
    @SerialName("user_id")
    val userId: String? = null,
    @SerialName("workspace_id")
    val workspaceId: String? = null,
    @SerialName("session_id")
    val sessionId: String,
    @SerialName("installation_id")
    val installationId: String? = null,
    @SerialName("bundle_id")
    val bundleId: String? = null,
    @SerialName("correlation_id")
    val correlationId: String? = null,
    @SerialName("\$groups")
    val groups: Map<String, String>? = null,
    @SerialName("schema_version")
    val schemaVersion: String,
    @SerialName("device_model")
    val deviceModel: String? = null,
    val environment: String,
    val locale: String? = null,
    @SerialName("sequence_number")
    val sequenceNumber: Int? = null,
    val networkType: String? = null,
    @SerialName("platform")
    val platform: String,
    val properties: JsonElement = buildJsonObject { },
)
