package com.torrinix.sdk.core;

import java.util.concurrent.ExecutionException;

/**
 * The result of a step: either a value or the error that ended it. Steps complete their result
 * before returning it, so get() never waits.
 */
public final class AsyncResult<T> {
    private final T value;
    private final Throwable error;

    private AsyncResult(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> AsyncResult<T> completed(T value) {
        return new AsyncResult<>(value, null);
    }

    public static <T> AsyncResult<T> completedExceptionally(Throwable error) {
        return new AsyncResult<>(null, error);
    }

    /**
     * Returns the value, or throws ExecutionException whose cause is the step's error.
     */
    public T get() throws InterruptedException, ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return value;
    }
}
