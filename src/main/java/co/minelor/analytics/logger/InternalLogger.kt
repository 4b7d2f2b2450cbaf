/*
 * Keeps a bounded in-memory buffer of recent log entries and returns it as plain text, a list or a
 * colored HTML page. One process-wide instance comes from getInstance. Every ILogger method passes
 * its level, message and optional throwable to addLogEntry, which timestamps the entry and appends
 * it on an IO coroutine under a mutex. The readers read the concurrent queue directly, without
 * taking the mutex. SeamLogger writes through this instance and checks its isLogcatEnabled flag.
 */
package co.minelor.analytics.logger

import co.minelor.analytics.logger.models.LogEntry
import co.minelor.analytics.logger.models.LogLevel
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * maxSize caps how many entries the buffer keeps, and the private constructor means instances come
 * only from getInstance.
 */
class InternalLogger private constructor(private val maxSize: Int = DEFAULT_MAX_LOG_SIZE) : ILogger {
    private val logBuffer = ConcurrentLinkedQueue<LogEntry>()
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    private val bufferMutex = Mutex()
    /**
     * SeamLogger reads this flag to decide whether to also forward each message to FullStory.
     */
    internal var isLogcatEnabled: Boolean = true

    companion object {
        const val DEFAULT_MAX_LOG_SIZE = 100

        @Volatile
        private var instance: InternalLogger? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * maxSize only takes effect on the call that creates the instance.
         */
        fun getInstance(maxSize: Int = DEFAULT_MAX_LOG_SIZE): InternalLogger {
            return instance ?: synchronized(this) {
                instance ?: InternalLogger(maxSize).also { instance = it }
            }
        }
    }

    fun setLogcatEnabled(logcatEnabled: Boolean) {
        isLogcatEnabled = logcatEnabled
    }

    /**
     * The timestamp is taken on the caller's thread, before the coroutine runs, so it records when
     * the log call was made.
     */
    private fun addLogEntry(level: LogLevel, message: String, throwable: Throwable? = null) {
        val entry = LogEntry(
            timestamp = System.currentTimeMillis(),
            level = level,
            message = message,
            throwable = throwable
        )
        // Drop the oldest entry once the buffer is full
        coroutineScope.launch {
            bufferMutex.withLock {
                // The mutex makes the check, poll and add one step, so the size never exceeds
                // maxSize; for example, with maxSize 100 and 100 entries, the oldest is removed
                // (99) and then the new one is added (100).
                if (logBuffer.size >= maxSize) {
                    logBuffer.poll()
                }
                logBuffer.add(entry)
            }
        }
    }

    override fun info(msg: String) {
        addLogEntry(LogLevel.INFO, msg)
    }

    override fun info(msg: String, err: Throwable) {
        addLogEntry(LogLevel.INFO, msg, err)
    }

    override fun debug(msg: String) {
        addLogEntry(LogLevel.DEBUG, msg)
    }

    override fun debug(msg: String, err: Throwable) {
        addLogEntry(LogLevel.DEBUG, msg, err)
    }

    override fun warn(msg: String) {
        addLogEntry(LogLevel.WARN, msg)
    }

    override fun warn(msg: String, err: Throwable) {
        addLogEntry(LogLevel.WARN, msg, err)
    }

    override fun error(msg: String) {
        addLogEntry(LogLevel.ERROR, msg)
    }

    override fun error(msg: String, err: Throwable?) {
        addLogEntry(LogLevel.ERROR, msg, err)
    }

    fun log(msg: String) {
        info(msg)
    }

    /**
     * Uses each entry's own string form, one per line, and returns an empty string when the buffer
     * is empty.
     */
    fun getStoredLogs(): String {
        return logBuffer.joinToString("\n")
    }

    /**
     * Returns a new list, so later writes to the buffer do not change what the caller holds.
     */
    fun getStoredLogsAsList(): List<LogEntry> {
        return logBuffer.toList()
    }

    /**
     * Builds one div per entry in buffer order, colored by level, with any stack trace in an
     * indented pre block.
     */
    fun getStoredLogsAsHtml(): String {
        val html = StringBuilder()
        html.append("<html><body style=\"font-family: monospace; background-color: #f5f5f5; padding: 10px;\">")
        logBuffer.forEach { entry ->
            // Define colors for each log level
            val color = when (entry.level) {
                LogLevel.ERROR -> "#DD0000" // Red
                LogLevel.WARN -> "#FF8800"  // Orange
                LogLevel.INFO -> "#008800"  // Green
                LogLevel.DEBUG -> "#0000BB" // Blue
            }

            // Format the timestamp
            val timestamp = entry.formattedTimestamp()

            // Escape HTML special characters in the message
            val escapedMessage = escapeHtml(entry.message)

            // Add HTML for the log entry with appropriate styling
            html.append("<div style=\"color: $color; margin: 2px 0;\">")
            // The level prints as its enum name, for example [WARN].
            html.append("$timestamp [${entry.level}] $escapedMessage")

            // Include throwable if present
            if (entry.throwable != null) {
                html.append("<pre style=\"margin: 4px 0 8px 20px; white-space: pre-wrap;\">")
                // Stack traces are escaped too, since JVM frames such as <init> contain angle
                // brackets.
                html.append(escapeHtml(entry.throwable.stackTraceToString()))
                html.append("</pre>")
            }

            html.append("</div>")
        }
        html.append("</body></html>")

        return html.toString()
    }

    private fun escapeHtml(text: String): String {
        // "&" must be replaced first. Otherwise the entities from later replacements get escaped
        // again, e.g. "<" would become "&amp;lt;".
        return text
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }
}
