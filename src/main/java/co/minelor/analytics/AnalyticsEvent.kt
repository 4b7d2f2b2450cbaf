/*
 * Defines a closed set of analytics events as a sealed hierarchy, where each case passes a fixed
 * snake_case name to the base constructor. Cases that carry a value also pass a one-entry
 * properties map built from it, so eventName and properties read the same way for every case.
 */
package co.minelor.analytics

/**
 * Analytics events, each with a name and optional properties.
 */
sealed class AnalyticsEvent(
    val eventName: String,
    val properties: Map<String, Any> = emptyMap()
) {
    /**
     * Data objects keep the default empty properties map.
     */
    data object Activated : AnalyticsEvent("activated")
    data object ActivationStart : AnalyticsEvent("activation_start")
    /**
     * The map key duration_ms mirrors durationMs, so a durationMs of 250 gives properties
     * {duration_ms=250}.
     */
    data class ActivationFetchCredentialsCompleted(val durationMs: Long) : AnalyticsEvent(
        "activation_fetch_credentials_completed",
        mapOf("duration_ms" to durationMs)
    )
    data class ActivationLocalCredentialsObtained(val durationMs: Long) : AnalyticsEvent(
        "activation_local_credentials_obtained",
        mapOf("duration_ms" to durationMs)
    )
    data object InitializeSuccess : AnalyticsEvent("initialize_success")
    data object InitializeFailed : AnalyticsEvent("initialize_failed")
    data object RefreshStarted : AnalyticsEvent("refresh_started")
    data class RefreshSuccess(val credentialCount: Int) : AnalyticsEvent(
        "refresh_success",
        mapOf("credential_count" to credentialCount)
    )

    data object UnlockStarted : AnalyticsEvent("unlock_started")
    /**
     * The four unlock outcomes share the duration_ms key and differ only by eventName.
     */
    data class UnlockSucceeded(val durationMs: Long) : AnalyticsEvent(
        "unlock_succeeded",
        mapOf("duration_ms" to durationMs)
    )
    data class UnlockFailed(val durationMs: Long) : AnalyticsEvent(
        "unlock_failed",
        mapOf("duration_ms" to durationMs)
    )
    data class UnlockTimedOut(val durationMs: Long) : AnalyticsEvent(
        "unlock_timed_out",
        mapOf("duration_ms" to durationMs)
    )
    data class UnlockCanceled(val durationMs: Long) : AnalyticsEvent(
        "unlock_canceled",
        mapOf("duration_ms" to durationMs)
    )
}
