/*
 * Serializable success-or-failure result; each operation branches on the case and passes failures
 * through unchanged.
 */
package co.minelor.common.models

import kotlinx.serialization.Serializable

@Serializable
sealed class SeamResult<T> {
    /**
     * A failure and a success holding null both yield null here.
     */
    fun getOrNull(): T? = when (this) {
        is SeamSuccess<T> -> this.data
        is SeamFailure<T> -> null
    }

    /**
     * On failure, transform never runs; the same error is re-typed instead.
     */
    fun <R> map(transform: (T) -> R): SeamResult<R> = when (this) {
        is SeamSuccess<T> -> SeamSuccess(transform(this.data))
        is SeamFailure<T> -> this.transmute()
    }

    /**
     * Unlike map, transform returns a result, so a success can become a failure.
     */
    fun <R> andThen(transform: (T) -> SeamResult<R>): SeamResult<R> = when (this) {
        is SeamSuccess<T> -> transform(this.data)
        is SeamFailure<T> -> this.transmute()
    }

    fun orElse(other: T): T = when (this) {
        is SeamSuccess<T> -> this.data
        is SeamFailure<T> -> other
    }

    val isSuccess: Boolean
        get() = this is SeamSuccess<T>
}
