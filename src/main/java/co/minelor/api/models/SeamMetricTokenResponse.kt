/*
 * Decoded response pairing a metrics token, read from the "metrics_token" key, with an ok flag.
 */
package co.minelor.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SeamMetricTokenResponse(
    @SerialName("metrics_token") val metricsToken: SeamMetricToken,
    val ok: Boolean,
)
