/*
 * Serializable holder for a single boolean field named ok; plain class.
 */
package co.minelor.api.models

import kotlinx.serialization.Serializable

@Serializable
class DeactivateDeviceResponse(
    val ok: Boolean
)
