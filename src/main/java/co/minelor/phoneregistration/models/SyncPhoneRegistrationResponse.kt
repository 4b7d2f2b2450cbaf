/*
 * Holds the server's serialized reply telling whether a phone registration sync was scheduled.
 */
package co.minelor.phoneregistration.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncPhoneRegistrationResponse(
    @SerialName("successfully_scheduled_sync") val successfullyScheduledSync: Boolean,
)
