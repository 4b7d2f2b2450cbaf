/*
 * Hands out loggers that share one static level and writer, so setLogLevel and setLogWriter also
 * affect loggers created earlier. Each logger reads the global level through a shared check and
 * writes through a delegate that forwards to the current global writer, sending any exception it
 * throws to FS.log_e rather than to the caller.
 */
package com.torrinix.sdk.core;

import com.fullstory.FS;

public final class LoggerFactory {
    private static final LogWriter DEFAULT_LOG_WRITER = new ConsoleLogWriter();
    private static       LogLevel  globalLevel        = LogLevel.INFO;
    private static       LogWriter globalWriter       = DEFAULT_LOG_WRITER;

    private static final LogWriter WRITER_DELEGATE = new LogWriter() {
        @Override
        public void write(LogLevel lev, String msg) {
            try {
                globalWriter.write(lev, msg);
            } catch (Exception e) {
                FS.log_e("ProveSDK", "log writer error!", e);
            }
        }
        @Override
        public void write(LogLevel lev, String msg, Throwable error) {
            try {
                globalWriter.write(lev, msg, error);
            } catch (Exception e) {
                FS.log_e("ProveSDK", "log writer error!", e);
            }
        }
    };

    private static final Logger.LevelCheck globalLevelCheck = new Logger.LevelCheck() {
        @Override
        public boolean isEnabled(LogLevel lev) {
            // A level is enabled when its value is at or below the current global level's value.
            return lev.value <= globalLevel.value;
        }
    };


    public static void setLogLevel(LogLevel level) {
        globalLevel = level;
    }

    public static void setLogWriter(LogWriter writer) {
        // Null restores the console writer.
        globalWriter = (writer == null)? DEFAULT_LOG_WRITER : writer;
    }

    public static Logger getLogger(String name) {
        return new DefaultLogger(name, globalLevelCheck, WRITER_DELEGATE);
    }

    private LoggerFactory() {
    }
}
