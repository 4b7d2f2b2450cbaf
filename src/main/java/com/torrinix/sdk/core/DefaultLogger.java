package com.torrinix.sdk.core;

/**
 * Prefixes each message with the logger name and hands it to the writer when the level check
 * allows the level.
 */
public class DefaultLogger implements Logger {
    private final String name;
    private final LevelCheck levelCheck;
    private final LogWriter writer;

    public DefaultLogger(String name, LevelCheck levelCheck, LogWriter writer) {
        this.name = name;
        this.levelCheck = levelCheck;
        this.writer = writer;
    }

    private void log(LogLevel lev, String msg, Object... args) {
        if (levelCheck.isEnabled(lev)) {
            writer.write(lev, "[" + name + "] " + format(msg, args));
        }
    }

    private static String format(String msg, Object... args) {
        return (args == null || args.length == 0) ? msg : String.format(msg, args);
    }

    @Override
    public void i(String msg, Object... args) {
        log(LogLevel.INFO, msg, args);
    }

    @Override
    public void d(String msg, Object... args) {
        log(LogLevel.DEBUG, msg, args);
    }
}
