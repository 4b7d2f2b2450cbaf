/*
 * Holds an optional user identity, its last sync time and a format version as JSON, with absent
 * keys falling back to the defaults.
 */
package co.minelor.core.sdk

import co.minelor.phonesession.models.UserIdentity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserIdentityOfflineCache(
    @SerialName("user_identity")
    val userIdentity: UserIdentity? = null,
    @SerialName("last_sync_timestamp")
    val lastSyncTimestamp: Long = 0L,
    val version: Int = CURRENT_VERSION,
) {
    companion object {
        const val CURRENT_VERSION = 2
    }
}
