/*
 * Checks that LoggerFactory's global level and writer also reach a logger obtained before they
 * were set. Lines come out as "LEVEL [tag] message" with printf-style arguments filled in. reset
 * puts back INFO and a null writer after each test, because these settings are global.
 */
package com.torrinix.sdk.core

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class LoggerFactoryTest {
    private val lines = mutableListOf<String>()
    private val writer = object : LogWriter {
        override fun write(lev: LogLevel, msg: String) { lines += "$lev $msg" }
        override fun write(lev: LogLevel, msg: String, x: Throwable) { lines += "$lev $msg $x" }
    }

    @After
    fun reset() {
        LoggerFactory.setLogLevel(LogLevel.INFO)
        LoggerFactory.setLogWriter(null)
    }

    @Test
    fun levelAndWriterReachLoggersAlreadyHandedOut() {
        val logger = LoggerFactory.getLogger("t")
        LoggerFactory.setLogWriter(writer)
        // At the default INFO level debug lines are dropped.
        logger.d("hidden")
        logger.i("shown %d", 1)
        LoggerFactory.setLogLevel(LogLevel.DEBUG)
        logger.d("now shown")
        LoggerFactory.setLogLevel(LogLevel.ERROR)
        logger.i("hidden")
        assertEquals(listOf("INFO [t] shown 1", "DEBUG [t] now shown"), lines)
    }
}
