package com.torrinix.sdk.core;

/**
 * Messages are formatted with String.format when arguments are given.
 */
public interface Logger {
    interface LevelCheck {
        boolean isEnabled(LogLevel lev);
    }

    void i(String msg, Object... args);

    void d(String msg, Object... args);
}
