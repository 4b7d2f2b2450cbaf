/*
 * Type-safe Ktor resource for the internal metrics token creation path, with no parameters.
 */
package co.minelor.phoneregistration.service

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/internal/metrics_token/create")
@Serializable
internal class MetricToken
