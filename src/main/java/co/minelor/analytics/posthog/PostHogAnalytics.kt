package co.minelor.analytics.posthog

import co.minelor.analytics.logger.SeamLogger
import co.minelor.analytics.models.AnalyticsBatchEvent
import co.minelor.analytics.posthog.models.PostHogBatchRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class PostHogAnalytics private constructor() {
    companion object {
        @Volatile
        private var instance: PostHogAnalytics? = null

        fun getInstance(): PostHogAnalytics {
            // Double-checked locking: @Volatile makes a published instance visible to every
            // thread, and the second null check inside the lock keeps a second instance from being
            // built.
            return instance ?: synchronized(this) {
                instance ?: PostHogAnalytics().also { instance = it }
            }
        }

        private val HTTP_CODE_SUCCESS_RANGE = 200..299
    }

    private val postHogHost = System.getProperty("seam.analyticsUrl", "https://us.i.posthog.com")
    private val postHogApiKey = "YOUR_POSTHOG_API_KEY"
    
    private val httpClient: HttpClient = HttpClient(Android) {
        install(io.ktor.client.plugins.contentnegotiation.ContentNegotiation) {
            json(kotlinx.serialization.json.Json {
                // Ignore response fields that are not modelled
                ignoreUnknownKeys = true
            })
        }
    }

    private val logger = SeamLogger("PostHogAnalytics")

    internal suspend fun sendBatch(batchEvents: List<AnalyticsBatchEvent>) {
        val postHogBatchRequest = PostHogBatchRequest(
            apiKey = postHogApiKey,
            batch = batchEvents,
            skipCountEnrichment = false
        )

        val response: HttpResponse = httpClient.post("$postHogHost/batch/") {
            contentType(ContentType.Application.Json)
            setBody(postHogBatchRequest)
        }
        
        // Only 2xx counts as success; redirects and other codes take the failure branch.
        if (response.status.value in HTTP_CODE_SUCCESS_RANGE) {
            logger.debug("PostHog batch request successful with status ${response.status.value}")
        } else {
            // Reading the error body can fail too. The fallback text keeps that from replacing the
            // status error that follows.
            val errorBody = try {
                response.bodyAsText()
            } catch (e: Exception) {
                "Failed to read response body: ${e.message}"
            }
            logger.error("PostHog batch request failed with status ${response.status.value}: $errorBody")
            // Throwing lets the caller see that the batch failed. identifyGroup only logs its
            // failures and never rethrows.
            throw Exception("PostHog batch request failed with status ${response.status.value}")
        }
    }

    /**
     * Sends a group identify event to PostHog
     * This sets properties for a group entity in PostHog
     * 
     * - Include $group_type and $group_key in properties
     * - Group properties are sent in $group_set
     * 
     * @param groupType The type of group (e.g., "merchant", "store")
     * @param groupKey The unique identifier for the group
     * @param groupProperties Map of properties to set on the group
     */
    internal suspend fun identifyGroup(
        groupType: String,
        groupKey: String,
        groupProperties: Map<String, Any> = emptyMap(),
    ) {
        // Build the group properties object
        val propertiesJson = buildJsonObject {
            // Required group-specific properties
            put("\$group_type", groupType)
            put("\$group_key", groupKey)
            
            // Additional group properties to set/update
            val groupSetProperties = buildJsonObject {
                // Values that are not String, Number or Boolean go out as their toString() text,
                // so nested maps or lists arrive as plain strings. An empty map still sends an
                // empty $group_set object.
                groupProperties.forEach { (key, value) ->
                    when (value) {
                        is String -> put(key, value)
                        is Number -> put(key, kotlinx.serialization.json.JsonPrimitive(value))
                        is Boolean -> put(key, value)
                        else -> put(key, value.toString())
                    }
                }
            }
            put("\$group_set", groupSetProperties)
        }

        // Build the event data for /i/v0/e endpoint
        val eventData = buildJsonObject {
            put("api_key", postHogApiKey)
            put("event", "\$groupidentify")
            // Use global static identifier for all group events
            put("distinct_id", "static_string_used_for_all_group_events")
            put("properties", propertiesJson)
        }

        // Network errors and non-2xx replies are both logged and swallowed here, so a group
        // identify never fails its caller.
        try {
            // Send the group identify event to PostHog
            val response: HttpResponse = httpClient.post("$postHogHost/i/v0/e") {
                contentType(ContentType.Application.Json)
                // The body is already a serialized JSON string. sendBatch instead passes a model
                // that the JSON content negotiation serializes.
                setBody(eventData.toString())
            }

            if (response.status.value in HTTP_CODE_SUCCESS_RANGE) {
                logger.debug("PostHog group identify successful for $groupType:$groupKey")
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    "Failed to read response body: ${e.message}"
                }
                logger.error("PostHog group identify failed with status ${response.status.value}: $errorBody")
            }
        } catch (e: Exception) {
            logger.error("Failed to send group identify to PostHog", e)
        }
    }
}
