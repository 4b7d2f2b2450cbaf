/*
 * Ktor resource giving the internal phone deactivation path, with no parameters.
 */
package co.minelor.phoneregistration.service

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/internal/phone/deactivate")
class DeactivateDevice
