/*
 * Builds one JSON event from the current configuration and POSTs it on the IO dispatcher. Errors
 * and non-2xx replies end as logged warnings, so callers never see a failure.
 */
package com.cyteria.checkout.analytics

import com.cyteria.checkout.FlexLogger
import com.cyteria.checkout.FlexSDKConstants
import com.cyteria.checkout.state.FlexState

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/** Posts analytics events to the flag/analytics host that [LaunchDarklyClient] uses. */
internal class AnalyticsTracker(private val state: FlexState) {

    /** Sends one event; nothing is sent before configure(), and a failed send is only logged. */
    suspend fun trackEvent(event: String, properties: Map<String, Any> = emptyMap()) {
        // Reads the config snapshot once, so every field below comes from the same configuration
        // even if configure() runs again while the event is being built.
        val config = state.config.value ?: return
        val body = JSONObject().apply {
            put("event_type", event)
            put("device_id", DeviceIdProvider.resolve())
            put("client_id", config.clientId)
            put("environment", config.environment.value)
            // Milliseconds since the epoch, taken when the body is built rather than when the
            // request goes out.
            put("time", System.currentTimeMillis())
            put("event_properties", JSONObject(properties))
        }
        // The blocking connection work runs on Dispatchers.IO, so trackEvent may be called from
        // the main thread.
        withContext(Dispatchers.IO) {
            try {
                val connection = URL("${analyticsHost(config.environment)}/v1/analytics/events")
                    .openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    // Both connect and read time out after 15 seconds, so a stalled host surfaces
                    // as an exception caught below instead of hanging the coroutine.
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 15_000
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("x-api-key", FlexSDKConstants.analyticsApiKeys[config.environment] ?: "")
                    connection.setRequestProperty("x-client-id", config.clientId)
                    connection.doOutput = true
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    // Reading responseCode sends the request and waits for the reply; any status
                    // outside 200..299, such as 401 or 500, is logged and not retried.
                    val status = connection.responseCode
                    if (status !in 200..299) FlexLogger.w(TAG, "event $event rejected: $status")
                } finally {
                    // Runs whether the write or the read succeeded or threw, so the connection is
                    // released on every path.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                FlexLogger.w(TAG, "event $event failed: ${e.message}")
            }
        }
    }

    private companion object {
        const val TAG = "FlexAnalytics"
    }
}
