/*
 * Serializable warning that carries only its type string and no other fields.
 */
package co.minelor.common.models

import kotlinx.serialization.Serializable

@Serializable
internal data class SeamWarning(
    val type: String,
)
