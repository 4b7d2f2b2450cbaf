package co.minelor.analytics

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Configuration for the analytics system.
 *
 * Provides configuration options for PostHog integration, delivery settings,
 * batch mode support, and user properties. All configuration is immutable.
 *
 * Example usage:
 * ```kotlin
 * val config = AnalyticsConfig(
 *     postHogApiKey = "<POSTHOG_API_KEY>",
 *     useBatchMode = true,
 *     batchSize = 50,
 *     batchPollRate = 30.seconds,
 *     userProperties = mapOf("language" to "en")
 * )
 * ```
 *
 * @property postHogApiKey Required. PostHog API key.
 * @property postHogHost PostHog host URL. Default is US cloud (https://us.i.posthog.com).
 * @property enabled Whether analytics is enabled.
 * @property flushIntervalSeconds Event queue flush interval in seconds.
 * @property userProperties Static user properties.
 * @property useBatchMode Whether to use batch mode instead of real-time delivery.
 * @property batchSize Batch size used in batch mode.
 * @property batchPollRate Time between batch flushes in batch mode.
 */
data class AnalyticsConfig(
    val postHogApiKey: String,
    val postHogHost: String = "https://us.i.posthog.com",
    val enabled: Boolean = true,
    val flushIntervalSeconds: Int = 30,
    val userProperties: Map<String, Any?> = emptyMap(),
    val useBatchMode: Boolean = false,
    val batchSize: Int = 50,
    val batchPollRate: Duration = 30.seconds,
)
