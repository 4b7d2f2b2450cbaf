/*
 * Declares four log levels, each taking a message and optionally a throwable, which only error
 * allows to be null.
 */
package co.minelor.analytics.logger

interface ILogger {
    fun info(msg: String)
    fun info(msg: String, err: Throwable)

    fun debug(msg: String)
    fun debug(msg: String, err: Throwable)

    fun warn(msg: String)
    fun warn(msg: String, err: Throwable)

    fun error(msg: String)
    fun error(msg: String, err: Throwable?)
}
