/*
 * Posts buffered log entries to the Seam Logger service as newline-delimited JSON, sending only
 * the entries not yet delivered. `sendNewestLogs` reads the `InternalLogger` buffer, skips past
 * the last entry that was sent successfully, stamps each remaining entry with the shared metadata
 * and hands the batch to `SeamLoggerService`. The setters change that single `LogMetadata` in
 * place, so each send carries whatever values were set before it. A failed post is logged through
 * `FS.log_d` and leaves the cursor where it was, so the same entries go out again on the next
 * call.
 */
package co.minelor.analytics.logger

import co.minelor.analytics.logger.models.LogEntry
import co.minelor.analytics.logger.models.LogMetadata
import co.minelor.analytics.logger.models.toJson
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import com.fullstory.FS
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SeamLoggerRepository(private val service: SeamLoggerService) {
    private val internalLogger = InternalLogger.getInstance()
    /**
     * Makes sends one at a time: a call that overlaps a running send returns at once rather than
     * waiting for it.
     */
    private val isSendingLogs = AtomicBoolean(false)
    private var metadata = LogMetadata()
    /**
     * Cursor into the stored buffer; it is null until the first successful send.
     */
    private var lastSentEntry: LogEntry? = null

    suspend fun sendNewestLogs() {
        if (!isSendingLogs.compareAndSet(false, true)) return

        try {
            // Only entries stored after the last successfully sent one are posted (all, once it has
            // left the buffer); entries from the same millisecond are told apart by identity.
            val stored = internalLogger.getStoredLogsAsList()
            // Example: with five stored entries and the cursor at index 2, `drop(3)` leaves the
            // last two.
            val newestLogs = stored.drop(stored.indexOfLast { it === lastSentEntry } + 1)

            if (newestLogs.isEmpty()) return

            val newlineDelimitedLogs = newestLogs.joinToString(separator = "\n") {
                // Attaches the current metadata to a copy, leaving the buffered entry itself
                // unchanged.
                it.copy(metadata = metadata).toJson()
            }

            when (val result = postLog(newlineDelimitedLogs)) {
                is SeamFailure -> FS.log_d(
                    "SeamLogger",
                    "Could not send logs to Seam Logger service",
                    result.error,
                )

                is SeamSuccess -> {
                    // Advances the cursor only on success.
                    lastSentEntry = newestLogs.last()
                }
            }
        } finally {
            // Runs even if the post throws or is cancelled, so the flag never stays set.
            isSendingLogs.set(false)
        }
    }

    private suspend fun postLog(newlineDelimitedLogsJson: String): SeamResult<Unit> =
        service.postLog(newlineDelimitedLogsJson)

    fun setDeviceInfoToMetadata(deviceInfo: IDeviceInfo) {
        metadata.deviceInfo = deviceInfo
    }

    fun setPhoneRegistrationIdToMetadata(phoneRegistrationId: String?) {
        metadata.phoneRegistrationId = phoneRegistrationId
    }

    fun setInstallationIdToMetadata(installationId: String?) {
        metadata.installationId = installationId
    }

    fun setProviderNames(providerNames: Set<String>?) {
        metadata.providerNames = providerNames
    }
}

/**
 * Folds any throwable's stack trace into the message text, and adds the metadata key only when
 * metadata is set.
 */
private fun LogEntry.toJson(): String {
    val messageWithThrowable =
        if (throwable != null) "$message, ${throwable.stackTraceToString()}"
        else message

    return buildJsonObject {
        put("timestamp", formattedTimestamp())
        put("level", level.toString())
        put("message", messageWithThrowable)
        metadata?.let {
            put("metadata", it.toJson())
        }
    }.toString()
}
