/*
 * Adds a prefix helper: "A".withMessage("b") gives "A: b".
 */
@file:JvmName("SeamLoggerKt")

package co.minelor.analytics.logger

fun String.withMessage(message: String): String = "$this: $message"
