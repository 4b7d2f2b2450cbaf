package co.minelor.analytics.posthog.models

import co.minelor.analytics.models.AnalyticsBatchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized with snake_case keys api_key, historical_migration and _skip_count_enrichment; batch keeps its property name.
 */
@Serializable
internal data class PostHogBatchRequest(
    @SerialName("api_key")
    val apiKey: String,
    val batch: List<AnalyticsBatchEvent>,
    @SerialName("historical_migration")
    val historicalMigration: Boolean = false,
    @SerialName("_skip_count_enrichment")
    val skipCountEnrichment: Boolean = false,
)
