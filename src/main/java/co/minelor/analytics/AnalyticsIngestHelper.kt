/*
 * Buffers analytics events in a process-wide singleton and sends them to PostHog in batches of up
 * to 50, either from a background polling loop or on demand through flush. Events enter a
 * lock-free queue through queueEvent. processBatch, always run under the shared mutex, drains one
 * batch, and sendBatch stamps each event with the user, workspace, session and device context
 * current at send time before handing the list to PostHogAnalytics. Setters may change that
 * context at any time, and changes apply to batches sent afterwards. A failed send puts its events
 * back at the tail of the queue.
 */
package co.minelor.analytics

import co.minelor.analytics.logger.SeamLogger
import co.minelor.analytics.models.AnalyticsBaseProperties
import co.minelor.analytics.models.AnalyticsBatchEvent
import co.minelor.analytics.posthog.PostHogAnalytics
import co.minelor.common.models.IDeviceInfo
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The constructor is private, so instances come only from getInstance; the default scope runs
 * launched work on the IO dispatcher.
 */
public class AnalyticsIngestHelper private constructor(
    private val backgroundScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {

    private val logger = SeamLogger("AnalyticsIngest")
    private val eventQueue = ConcurrentLinkedQueue<AnalyticsEvent>()
    private val mutex = Mutex()
    private var batchJob: Job? = null
    private var deviceInfo: IDeviceInfo? = null
    private var phoneRegistrationId: String? = null
    /**
     * userId starts as a random UUID, so sendBatch falls back to phoneRegistrationId or
     * "anonymous" only after setUserId(null).
     */
    private var userId: String? = UUID.randomUUID().toString()
    private var providerNames: Set<String>? = null
    private var workspaceId: String? = null
    private var correlationId: String? = null
    private var sessionId: String = generateSessionId()
    private var schemaVersion: String = "1"
    private var environment: String = "production"
    private var deviceModel: String? = null
    private var locale: String? = null
    private var networkType: String? = null
    /**
     * Counts events converted by sendBatch since the last renewSession; events from a failed batch
     * still use up numbers and get new ones when re-sent.
     */
    private var sequenceNumber = 0

    public companion object {
        @Volatile
        private var instance: AnalyticsIngestHelper? = null
        private const val BATCH_SIZE = 50

        public fun getInstance(): AnalyticsIngestHelper {
            // Double-checked locking: the @Volatile read skips the lock once set, and the second
            // check inside the lock stops two threads from both creating an instance.
            return instance ?: synchronized(this) {
                instance ?: AnalyticsIngestHelper().also { instance = it }
            }
        }
    }

    private fun generateSessionId(): String = UUID.randomUUID().toString()

    private fun generateCorrelationId(): String = UUID.randomUUID().toString()

    /**
     * Prefix increment, so the first event after a reset gets 1, not 0.
     */
    private fun getNextSequenceNumber(): Int = ++sequenceNumber

    public fun startBatchIngest(pollRate: Duration = 30.seconds) {
        // A loop from an earlier start is cancelled, so only one runs.
        batchJob?.cancel()
        batchJob = backgroundScope.launch {
            while (isActive) {
                try {
                    // The same lock as flush, so the two never send batches at once.
                    mutex.withLock { processBatch() }
                } catch (e: Exception) {
                    logger.error("Error processing PostHog batch", e)
                }
                // The first pass runs as soon as the loop starts and the delay follows each pass;
                // with 120 queued events and a 30 s rate, batches of 50, 50 and 20 go out at 0 s,
                // 30 s and 60 s.
                delay(pollRate)
            }
        }

        logger.info("PostHog batch ingest started with poll rate: $pollRate")
    }

    /**
     * flush sends only one batch of at most 50 before the loop is cancelled, so a larger backlog
     * stays in the queue.
     */
    public suspend fun stopBatchIngest() {
        flush()
        batchJob?.cancel()
        batchJob = null
        logger.info("PostHog batch ingest stopped")
    }

    public fun queueEvent(event: AnalyticsEvent) {
        eventQueue.offer(event)
        logger.debug("Track event: ${event.eventName}")
        // size on ConcurrentLinkedQueue walks the whole queue, so this debug line costs time in
        // proportion to the backlog.
        logger.debug("Queued event: $event, queue size: ${eventQueue.size}")
    }

    public suspend fun flush() {
        mutex.withLock {
            processBatch()
        }
    }

    /**
     * Callers must hold mutex; both flush and the polling loop take it before calling here.
     */
    private suspend fun processBatch() {
        if (eventQueue.isEmpty()) {
            return
        }

        val batchEvents = mutableListOf<AnalyticsEvent>()

        // Collect up to BATCH_SIZE events
        repeat(minOf(BATCH_SIZE, eventQueue.size)) {
            eventQueue.poll()?.let { batchEvents.add(it) }
        }

        // Guards against the queue emptying between the size check and the polls.
        if (batchEvents.isEmpty()) return

        try {
            // Send batch to PostHog
            sendBatch(batchEvents)

            logger.debug("Successfully sent batch of ${batchEvents.size} events")
        } catch (e: Exception) {
            // Re-queue events if sending failed
            batchEvents.forEach { eventQueue.offer(it) }

            logger.error("Failed to send batch, re-queued events", e)
        }
    }

    private suspend fun sendBatch(events: List<AnalyticsEvent>) {
        // Chosen once per batch: with userId null and phoneRegistrationId "p", every event in the
        // batch gets "p"; with both null, "anonymous".
        val distinctId = userId ?: phoneRegistrationId ?: "anonymous"

        // Convert events to PostHog format
        val batchEvents = events.map { event ->
            // Merge properties with provider names and device info
            val mergedProperties = buildJsonObject {
                // Add event properties
                event.properties.forEach { (key, value) ->
                    when (value) {
                        is String -> put(key, value)
                        is Number -> put(key, JsonPrimitive(value))
                        is Boolean -> put(key, value)
                        else -> put(key, value.toString())
                    }
                }

                // Add provider names if available
                providerNames?.let { providers ->
                    put("provider_names", providers.joinToString(","))
                }

                // Add device connectivity info if available
                deviceInfo?.let { device ->
                    put("is_online", device.isOnline)
                    put("bluetooth_enabled", device.bluetoothEnabled)
                }
            }

            // Context fields are read at send time, so an event queued before setUserId or
            // setWorkspaceId is sent with the new values.
            val baseProperties = AnalyticsBaseProperties(
                userId = userId,
                workspaceId = workspaceId,
                sessionId = sessionId,
                installationId = deviceInfo?.installationId,
                correlationId = correlationId ?: generateCorrelationId(),
                groups = workspaceId?.let { mapOf("company" to it) },
                schemaVersion = schemaVersion,
                deviceModel = deviceModel,
                environment = environment,
                locale = locale,
                sequenceNumber = getNextSequenceNumber(),
                networkType = networkType,
                platform = "android",
                properties = mergedProperties
            )

            // The timestamp is the moment of conversion, not when the event was queued.
            AnalyticsBatchEvent(
                event = event.eventName,
                properties = baseProperties,
                distinctId = distinctId,
                timestamp = Clock.System.now()
            )
        }

        // Send to PostHog
        PostHogAnalytics.getInstance().sendBatch(batchEvents)
    }

    public fun setDeviceInfo(deviceInfo: IDeviceInfo) {
        this.deviceInfo = deviceInfo
        logger.debug("Device info set for PostHog batch processing")
    }

    public fun setPhoneRegistrationId(phoneRegistrationId: String?) {
        this.phoneRegistrationId = phoneRegistrationId
        logger.debug("Phone registration ID set for PostHog batch processing")
    }

    public fun setUserId(userId: String?) {
        this.userId = userId
        logger.debug("User ID set for PostHog batch processing")
    }

    public fun setProviderNames(providerNames: Set<String>?) {
        this.providerNames = providerNames
        logger.debug("Provider names set for PostHog batch processing")
    }

    public fun setWorkspaceId(workspaceId: String?) {
        this.workspaceId = workspaceId
        logger.debug("Workspace ID set for PostHog batch processing")
        
        // Identify workspace group in PostHog
        if (workspaceId != null) {
            // The group call is launched on the background scope, so the setter returns at once; a
            // failure is only logged and is not retried.
            backgroundScope.launch {
                try {
                    PostHogAnalytics.getInstance().identifyGroup(
                        groupType = "workspace",
                        groupKey = workspaceId,
                        groupProperties = emptyMap()
                    )
                } catch (e: Exception) {
                    logger.error("Failed to identify workspace group", e)
                }
            }
        }
    }

    public fun setCorrelationId(correlationId: String?) {
        this.correlationId = correlationId
        logger.debug("Correlation ID set for PostHog batch processing")
    }

    public fun setEnvironment(environment: String) {
        this.environment = environment
        logger.debug("Environment set for PostHog batch processing: $environment")
    }

    public fun setDeviceContext(deviceModel: String?, locale: String?) {
        this.deviceModel = deviceModel
        this.locale = locale
        logger.debug("Device context updated for PostHog batch processing")
    }

    public fun setNetworkType(networkType: String?) {
        this.networkType = networkType
        logger.debug("Network type set for PostHog batch processing: $networkType")
    }

    /**
     * Resetting to 0 makes the next converted event carry sequence number 1 under the new session
     * id.
     */
    public fun renewSession() {
        sessionId = generateSessionId()
        sequenceNumber = 0
        logger.debug("New session started for PostHog batch processing")
    }

    public suspend fun identifyGroup(groupType: String, groupKey: String, groupProperties: Map<String, Any> = emptyMap()) {
        PostHogAnalytics.getInstance().identifyGroup(groupType, groupKey, groupProperties)
    }

    /**
     * Like the debug line in queueEvent, this walks the whole queue on each call.
     */
    public fun getQueueSize(): Int = eventQueue.size
}
