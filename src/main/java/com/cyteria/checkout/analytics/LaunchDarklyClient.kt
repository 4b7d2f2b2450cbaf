/*
 * Fetches feature-flag evaluations for this device from the analytics host, caches them, and
 * answers synchronous lookups and experiment variants from that cache. init posts once to
 * all-flags, fills flags, and then sets flagsLoaded to true whether or not the request succeeded,
 * so observers stop waiting. evaluateFlag and trackMetric each send one request through the same
 * post helper, which adds the environment's API key and the client id as headers and returns the
 * response text. reset clears the cache and the loaded state so init can run again.
 */
package com.cyteria.checkout.analytics

import com.cyteria.checkout.FlexLogger
import com.cyteria.checkout.FlexSDKConstants
import com.cyteria.checkout.configuration.FlexConfig
import com.cyteria.checkout.state.FlexState
import com.cyteria.checkout.types.FlexEnvironment
import com.fullstory.FS
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class LaunchDarklyClient(private val state: FlexState) {

    /**
     * Set before the request starts, so a second init call made during the fetch returns early;
     * cleared again on failure so a later call retries.
     */
    @Volatile internal var initialized = false

    private val _flagsLoaded = MutableStateFlow(false)
    internal val flagsLoaded: StateFlow<Boolean> = _flagsLoaded.asStateFlow()

    /**
     * Replaced as a whole map, never mutated in place; stays empty until a valid all-flags
     * response arrives.
     */
    internal var flags: Map<String, LDFlagEvaluation> = emptyMap()

    // ─── Init ─────────────────────────────────────────────────────────────────

    suspend fun init() {
        if (initialized) return
        initialized = true
        try {
            // A missing config throws here, and the catch below turns that into a retryable
            // failure.
            val config = state.config.value!!
            val deviceId = DeviceIdProvider.resolve()
            val body = JSONObject().apply {
                put("device_id", deviceId)
                put("client_side_only", true)
                put("with_reasons", true)
            }
            // Uses a 3-second timeout instead of the 15-second default, so startup is not held up
            // for long.
            val response = post(buildUrl("all-flags", config.environment), body, config, timeoutMillis = 3000)
            FlexLogger.d("FlexLaunchDarkly", "all-flags raw response: $response")
            val json = JSONObject(response)
            val valid = json.optBoolean("valid", false)
            val evaluationsObj = json.optJSONObject("evaluations")
            // When valid is false or evaluations is absent, any previously loaded flags are kept
            // unchanged.
            if (valid && evaluationsObj != null) {
                val map = mutableMapOf<String, LDFlagEvaluation>()
                for (key in evaluationsObj.keys()) {
                    val flagObj = evaluationsObj.getJSONObject(key)
                    val value = flagObj.get("value")   // Boolean, JSONObject, etc. — preserved as-is
                    val variationIndex = flagObj.optInt("variation_index", 0)
                    map[key] = LDFlagEvaluation(value, variationIndex)
                }
                flags = map
            }
            FlexLogger.d("FlexLaunchDarkly", "all-flags: valid=$valid count=${flags.size} result=${flags.mapValues { it.value.value }}")
        } catch (error: Exception) {
            FlexLogger.w("FlexLaunchDarkly", "all-flags failed: ${error::class.java.simpleName}: ${error.message}")
            // Flags from an earlier successful load are not cleared here.
            initialized = false
        } finally {
            // Runs on success and failure alike, so flagsLoaded only means the attempt finished,
            // not that flags exist.
            _flagsLoaded.value = true
        }
    }

    // ─── Evaluate ─────────────────────────────────────────────────────────────

    suspend fun evaluateFlag(flagKey: String): LDFlagEvaluation? {
        val config = state.config.value ?: return null
        val deviceId = DeviceIdProvider.resolve()
        val body = JSONObject().apply {
            put("device_id", deviceId)
            put("flag_key", flagKey)
        }
        // Errors from post and from parsing reach the caller, and the result is not written into
        // flags.
        val response = post(buildUrl("evaluate", config.environment), body, config)
        val json = JSONObject(response)
        // Throws if the response has no value key, unlike variation_index, which defaults to 0.
        val value = json.get("value")                      // Boolean, JSONObject, etc. — preserved as-is
        val variationIndex = json.optInt("variation_index", 0)
        return LDFlagEvaluation(value, variationIndex)
    }

    // ─── Track ────────────────────────────────────────────────────────────────

    suspend fun trackMetric(metricKey: String) {
        val config = state.config.value ?: return
        val deviceId = DeviceIdProvider.resolve()
        val body = JSONObject().apply {
            put("device_id", deviceId)
            put("metric_key", metricKey)
        }
        post(buildUrl("track", config.environment), body, config)
    }

    // ─── State ────────────────────────────────────────────────────────────────

    fun reset() {
        initialized = false
        _flagsLoaded.value = false
        flags = emptyMap()
    }

    // ─── Sync accessors ───────────────────────────────────────────────────────

    fun isEnabled(key: String): Boolean = flags[key]?.value == true

    /**
     * Returns null both for unknown keys and for flags whose value is not cached.
     */
    fun getFlagValue(key: String): Any? = flags[key]?.value

    fun getFlagEvaluation(key: String): LDFlagEvaluation? = flags[key]

    /**
     * Only JSONObject values are decoded; other types, and decoders that throw, both give null.
     */
    fun <T> getDecodedFlagValue(key: String, decoder: (JSONObject) -> T?): T? {
        val value = flags[key]?.value
        val json = value as? JSONObject ?: return null
        return runCatching { decoder(json) }.getOrNull()
    }

    /**
     * Any value that is not a String, or that equals the control value, counts as control.
     * Example: control "A" with raw "B" gives ("B", false); raw true gives ("A", true); raw "A"
     * gives ("A", true).
     */
    fun getExperimentVariant(experiment: LDExperiment): LDExperimentVariant {
        val raw = getFlagValue(experiment.key)
        val str = raw as? String
        val value = str ?: experiment.controlValue
        val isControl = str == null || value == experiment.controlValue
        return LDExperimentVariant(value, isControl, flagsLoaded.value)
    }

    // ─── HTTP ─────────────────────────────────────────────────────────────────

    private suspend fun post(url: String, body: JSONObject, config: FlexConfig, timeoutMillis: Int = 15_000): String {
        val apiKey = FlexSDKConstants.analyticsApiKeys[config.environment] ?: ""
        val clientId = config.clientId
        return withContext(Dispatchers.IO) {
            val connection = FS.urlconnection_wrapInstance(URL(url).openConnection()) as HttpURLConnection
            try {
                connection.apply {
                    connectTimeout = timeoutMillis
                    readTimeout = timeoutMillis
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("x-api-key", apiKey)
                    setRequestProperty("x-client-id", clientId)
                    doOutput = true
                }
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                val status = connection.responseCode
                // Any status outside 2xx, such as 404 or 500, throws, and the finally block still
                // disconnects.
                if (status !in 200..299) throw Exception("LD request error: $status")
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
    }

    /**
     * For example, path "track" becomes "<host>/v1/launchdarkly/track".
     */
    private fun buildUrl(path: String, environment: FlexEnvironment): String =
        "${analyticsHost(environment)}/v1/launchdarkly/$path"
}

/** The flag and analytics host; the setting flex.analyticsHost points it elsewhere. */
internal fun analyticsHost(environment: FlexEnvironment): String =
    System.getProperty("flex.analyticsHost")
        ?: "https://sdk-analytics.${environment.toAnalyticsHostEnvironment().value}.vendor-sdk.example"
