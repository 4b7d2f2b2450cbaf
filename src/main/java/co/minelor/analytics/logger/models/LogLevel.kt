package co.minelor.analytics.logger.models

/**
 * The level of a buffered log entry; its name is what the logger service receives.
 */
enum class LogLevel {
    INFO,
    DEBUG,
    WARN,
    ERROR,
}
