/*
 * Holds one analytics event for a batch, made of its name, base properties, distinct ID and
 * timestamp, all serialized with kotlinx.serialization.
 */
package co.minelor.analytics.models

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The timestamp is written as an ISO-8601 string, and distinctId is written under the key
 * distinct_id.
 */
@Serializable
internal data class AnalyticsBatchEvent(
    val event: String,
    val properties: AnalyticsBaseProperties,
    @SerialName("distinct_id") val distinctId: String,
    @Serializable(with = InstantIso8601Serializer::class) val timestamp: Instant,
)
