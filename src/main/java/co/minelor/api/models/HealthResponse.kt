/*
 * Serializable health-check reply whose single flag reports whether the check succeeded.
 */
package co.minelor.api.models

import kotlinx.serialization.Serializable

@Serializable
data class HealthResponse(val ok: Boolean)
