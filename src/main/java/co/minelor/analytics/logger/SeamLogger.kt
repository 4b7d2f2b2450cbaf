package co.minelor.analytics.logger

import co.minelor.common.models.ProviderName
import com.fullstory.FS
import io.ktor.client.plugins.logging.Logger

/**
 * Also implements Ktor's Logger so it can serve as an HTTP client logger. Every message is stored
 * tagged in the shared buffer and forwarded to FullStory only when the flag is set.
 */
class SeamLogger : Logger, ILogger {
    private val tag: String
    /**
     * All SeamLogger instances share one buffer, whose size is fixed by whichever getInstance call
     * runs first.
     */
    private val internalLogger = InternalLogger.getInstance()

    constructor(): super() {
        this.tag = "SeamSDK"
    }

    constructor(tag: String): super() {
        // For example, the tag "Auth" gives "SeamSDK-Auth".
        this.tag = "SeamSDK-" + tag
    }

    constructor(provider: ProviderName): super() {
        this.tag = "SeamSDK-" + provider.serialName
    }

    override fun info(msg: String) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_i(tag, msg)
        }
        // Always store in the internal log buffer
        internalLogger.info(tag.withMessage(msg))
    }

    override fun info(msg: String, err: Throwable) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_i(tag, msg, err)
        }
        // Always store in the internal log buffer
        internalLogger.info(tag.withMessage(msg), err)
    }

    override fun debug(msg: String) {
        // Debug messages are only buffered, whatever the flag says.
        if (internalLogger.isLogcatEnabled) {
            // No forwarding to FS.log_* for debug
        }
        // Always store in the internal log buffer
        internalLogger.debug(tag.withMessage(msg))
    }

    override fun debug(msg: String, err: Throwable) {
        if (internalLogger.isLogcatEnabled) {
            // No forwarding to FS.log_* for debug
        }
        // Always store in the internal log buffer
        internalLogger.debug(tag.withMessage(msg), err)
    }

    override fun warn(msg: String) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_w(tag, msg)
        }
        // Always store in the internal log buffer
        internalLogger.warn(tag.withMessage(msg))
    }

    override fun warn(msg: String, err: Throwable) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_w(tag, msg, err)
        }
        // Always store in the internal log buffer
        internalLogger.warn(tag.withMessage(msg), err)
    }

    override fun error(msg: String) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_e(tag, msg)
        }
        // Always store in the internal log buffer
        internalLogger.error(tag.withMessage(msg))
    }

    override fun error(msg: String, err: Throwable?) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_e(tag, msg, err)
        }
        // Always store in the internal log buffer
        internalLogger.error(tag.withMessage(msg), err)
    }

    /**
     * Ktor's logging entry point. It goes to FullStory at debug level but is stored at INFO level
     * without the tag prefix.
     */
    override fun log(msg: String) {
        // Forward to FullStory log only if enabled
        if (internalLogger.isLogcatEnabled) {
            FS.log_d(tag, msg)
        }
        // Always store in the internal log buffer
        internalLogger.log(msg)
    }
}
