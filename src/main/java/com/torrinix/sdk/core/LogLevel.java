package com.torrinix.sdk.core;

/**
 * A level is enabled when its value does not exceed the global level's value, so a higher
 * value means more detail.
 */
public enum LogLevel {
    ERROR(1),
    INFO(2),
    DEBUG(3),
    TRACE(4);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
