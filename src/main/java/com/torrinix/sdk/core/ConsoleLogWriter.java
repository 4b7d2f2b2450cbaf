/*
 * Prints each line as the level, a space, then the message, on a stream chosen by level.
 */
package com.torrinix.sdk.core;

import java.io.PrintStream;

/**
 * Writes each line to standard output, errors to standard error.
 */
public class ConsoleLogWriter implements LogWriter {
    @Override
    public void write(LogLevel lev, String msg) {
        stream(lev).println(lev + " " + msg);
    }

    @Override
    public void write(LogLevel lev, String msg, Throwable error) {
        PrintStream out = stream(lev);
        out.println(lev + " " + msg);
        // The stack trace follows the message line on the same stream.
        error.printStackTrace(out);
    }

    private static PrintStream stream(LogLevel lev) {
        // INFO, DEBUG and TRACE go to standard output.
        return lev == LogLevel.ERROR ? System.err : System.out;
    }
}
