/*
 * Internal serializable request body that sends the installation id under the
 * custom_sdk_installation_id key.
 */
package co.minelor.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class SeamMetricTokenRequest(
    @SerialName("custom_sdk_installation_id") val installationId: String,
)
