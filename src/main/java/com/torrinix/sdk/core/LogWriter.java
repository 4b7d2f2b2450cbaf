/*
 * Receives finished log lines, with or without an error's stack trace.
 */
package com.torrinix.sdk.core;

public interface LogWriter {
    void write(LogLevel lev, String msg);

    void write(LogLevel lev, String msg, Throwable error);
}
