/*
 * Declares a Ktor typed resource for the /ingest route path.
 */
package co.minelor.analytics.logger

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/ingest")
@Serializable
class LogResource
