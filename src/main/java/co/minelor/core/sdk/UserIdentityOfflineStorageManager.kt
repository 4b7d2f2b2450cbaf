package co.minelor.core.sdk

import androidx.datastore.core.DataStore
import co.minelor.analytics.logger.SeamLogger
import co.minelor.phonesession.models.UserIdentity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

/**
 * Manages offline storage of user identities using DataStore.
 *
 * @property dataStore DataStore instance holding the cache
 *
 * @constructor Creates a UserIdentityOfflineStorageManager with the given DataStore
 *
 * Example usage:
 * ```kotlin
 * val manager = UserIdentityOfflineStorageManager(dataStore)
 * // Save user identity when created/updated
 * manager.saveToOfflineStorage(userIdentity)
 * // Load the cached identity
 * val cache = manager.loadFromOfflineStorage()
 * val cachedIdentity = cache.userIdentity
 * ```
 */
internal class UserIdentityOfflineStorageManager(
    private val dataStore: DataStore<UserIdentityOfflineCache>,
) {
    private val logger = SeamLogger("UserIdentityOfflineStorage")

    /**
     * Saves a user identity to the offline cache.
     *
     * @param userIdentity The user identity to cache
     */
    suspend fun saveToOfflineStorage(userIdentity: UserIdentity) {
        try {
            logger.debug("Saving user identity to offline storage: ${userIdentity.userIdentityId}")

            // updateData replaces the whole cache atomically, discarding previous contents.
            // Stamping version 2 lets later loads skip migration.
            dataStore.updateData {
                UserIdentityOfflineCache(
                    userIdentity = userIdentity,
                    lastSyncTimestamp = System.currentTimeMillis(),
                    version = UserIdentityOfflineCache.CURRENT_VERSION,
                )
            }

            logger.debug("Successfully saved user identity to offline storage")
        } catch (e: Exception) {
            logger.error("Failed to save user identity to offline storage", e)
            // Rethrown so callers learn the write failed, unlike the read paths, which fall back
            // to an empty cache.
            throw e
        }
    }

    /**
     * Loads the user identity from the offline cache.
     *
     * @return UserIdentityOfflineCache containing the cached identity, or empty cache if loading fails
     */
    suspend fun loadFromOfflineStorage(): UserIdentityOfflineCache =
        try {
            val cache = dataStore.data.first()
            logger.debug("Loaded user identity from offline storage: ${cache.userIdentity?.userIdentityId}")

            // Any version below 2 goes through migration. Version 2 or higher is returned as
            // stored.
            if (cache.version < UserIdentityOfflineCache.CURRENT_VERSION) {
                logger.info("Migrating user identity offline cache from version ${cache.version} to 2")
                migrateCache(cache)
            } else {
                cache
            }
        } catch (e: Exception) {
            logger.error("Failed to load user identity from offline storage, returning empty cache", e)
            UserIdentityOfflineCache()
        }

    /**
     * Observable flow of offline cache changes.
     */
    val cacheFlow: Flow<UserIdentityOfflineCache> =
        dataStore.data.catch { e ->
            logger.error("Error reading user identity offline cache", e)
            // After catch emits this fallback, the flow completes, so collectors receive no
            // further updates.
            emit(UserIdentityOfflineCache())
        }

    /**
     * Clears all offline storage data.
     */
    suspend fun clearOfflineStorage() {
        try {
            logger.debug("Clearing user identity offline storage")

            dataStore.updateData {
                UserIdentityOfflineCache()
            }

            logger.debug("Successfully cleared user identity offline storage")
        } catch (e: Exception) {
            logger.error("Failed to clear user identity offline storage", e)
            throw e
        }
    }

    /**
     * Gets the last sync timestamp for the cached identity.
     *
     * @return Timestamp in milliseconds, or 0 if unavailable
     */
    suspend fun getLastSyncTimestamp(): Long =
        try {
            dataStore.data.first().lastSyncTimestamp
        } catch (e: Exception) {
            logger.error("Failed to get last sync timestamp for user identity", e)
            // Returning 0 makes isCacheStale measure age from the epoch, far beyond any day-scale
            // threshold, so the cache reads as stale.
            0L
        }

    /**
     * Checks if cached data is considered stale (default 24 hours).
     *
     * @param staleThresholdMs Maximum age in milliseconds before cache is considered stale
     * @return true if cache is stale or missing, false otherwise
     */
    suspend fun isCacheStale(staleThresholdMs: Long = DEFAULT_STALE_THRESHOLD_MS): Boolean =
        try {
            val lastSync = getLastSyncTimestamp()
            val currentTime = System.currentTimeMillis()
            // The comparison is strict, so an age exactly equal to the threshold is not stale. A
            // timestamp in the future gives a negative age, which is not stale.
            val isStale = (currentTime - lastSync) > staleThresholdMs
            logger.debug("User identity cache staleness check: lastSync=$lastSync, current=$currentTime, stale=$isStale")
            isStale
        } catch (e: Exception) {
            logger.error("Error checking user identity cache staleness, considering stale", e)
            true
        }

    // No migration paths exist yet, so any older cache is discarded
    private suspend fun migrateCache(oldCache: UserIdentityOfflineCache): UserIdentityOfflineCache =
        when (oldCache.version) {
            else -> {
                logger.warn("Unknown user identity cache version ${oldCache.version}, clearing cache")
                // The returned empty cache is not written back, so each load of an older stored
                // cache repeats this path until something is saved.
                UserIdentityOfflineCache()
            }
        }

    companion object {
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The trailing L makes the last
         * multiplication Long.
         */
        const val DEFAULT_STALE_THRESHOLD_MS = 24 * 60 * 60 * 1000L
    }
}
