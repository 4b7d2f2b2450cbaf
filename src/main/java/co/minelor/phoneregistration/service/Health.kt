/*
 * Ktor resource giving the health check path, with no parameters.
 */
package co.minelor.phoneregistration.service

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/health")
class Health
