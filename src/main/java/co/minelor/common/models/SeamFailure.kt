/*
 * Failure branch of SeamResult, serialized with the "error" type label.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("error")
internal data class SeamFailure<T>(val error: SeamInternalError) : SeamResult<T>() {
    /**
     * Holds no value of T, so map and andThen re-type it without changing the error.
     */
    fun <R> transmute() = SeamFailure<R>(error)
}
