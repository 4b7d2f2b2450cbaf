/*
 * Success case of SeamResult wrapping its data, tagged "success" when serialized.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("success")
@Serializable
internal data class SeamSuccess<T>(val data: T) : SeamResult<T>()
