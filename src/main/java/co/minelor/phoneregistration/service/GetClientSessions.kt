/*
 * Ktor resource giving the client sessions lookup path, with no parameters.
 */
package co.minelor.phoneregistration.service

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/client_sessions/get")
class GetClientSessions
