package co.minelor.core.sdk

import androidx.datastore.core.DataStore
import co.minelor.analytics.logger.SeamLogger
import co.minelor.common.models.SeamProviderConfigurationType
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

/**
 * Manages offline storage of integration data including phone registrations,
 * provider configurations, and ACS credentials.
 */
internal class SeamIntegrationsOfflineStorageManager(
    private val dataStore: DataStore<SeamOfflineCache>
) {
    
    private val logger = SeamLogger("OfflineStorageManager")

    /**
     * Flow of the current offline cache data.
     * Emits the current cache state and updates when data changes.
     * Handles missing or corrupted data gracefully by falling back to empty cache.
     */
    val cacheFlow: Flow<SeamOfflineCache> = dataStore.data.catch { exception ->
        logger.error("Error reading offline cache", exception)
        // After catch emits this fallback, the upstream flow has ended, so cacheFlow stops
        // emitting later updates.
        emit(SeamOfflineCache())
    }

    /**
     * Saves integration data to persistent offline storage.
     *
     * @param phoneRegistrations Current phone registrations
     * @param providerConfigurations Current provider configurations
     * @param acsCredentials Current ACS credentials
     * @throws Exception if the save operation fails
     */
    suspend fun saveToOfflineStorage(
        phoneRegistrations: Map<String, PhoneRegistration>,
        providerConfigurations: Map<String, SeamProviderConfigurationType>,
        acsCredentials: Map<String, List<ProviderSessionAcsCredential>>
    ) {
        try {
            logger.debug("Saving data to offline storage. Registrations: ${phoneRegistrations.size}, Credentials: ${acsCredentials.size}")
            
            // The current value is ignored, so every save replaces the whole cache rather than
            // merging into it. The maps and credential lists are copied, so later changes to the
            // caller's maps are not stored.
            dataStore.updateData { _ ->
                SeamOfflineCache(
                    phoneRegistrations = phoneRegistrations.toMap(),
                    providerConfigurations = providerConfigurations.toMap(),
                    acsCredentials = acsCredentials.mapValues { it.value.toList() },
                    lastSyncTimestamp = System.currentTimeMillis(),
                    version = SeamOfflineCache.CURRENT_VERSION
                )
            }
            
            logger.debug("Successfully saved data to offline storage")
        } catch (exception: Exception) {
            logger.error("Failed to save data to offline storage", exception)
            // The error is rethrown after logging so callers still see the failed save.
            throw exception
        }
    }

    /**
     * Loads integration data from persistent offline storage.
     * Returns empty cache if no data is available or if data is corrupted.
     *
     * @return SeamOfflineCache containing the cached data
     */
    suspend fun loadFromOfflineStorage(): SeamOfflineCache {
        return try {
            val cache = dataStore.data.first()
            
            logger.debug("Loaded data from offline storage. Registrations: ${cache.phoneRegistrations.size}, Credentials: ${cache.acsCredentials.size}")
            
            // Validate cache state and handle migration if needed
            when {
                // Versions of 1 or higher are returned unchanged.
                cache.version < SeamOfflineCache.CURRENT_VERSION -> {
                    logger.info("Migrating offline cache from version ${cache.version} to 1")
                    // The migrated cache is only returned and never written back, so each load of
                    // an old cache migrates again.
                    migrateCache(cache)
                }
                else -> cache
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logger.error("Failed to load data from offline storage, returning empty cache", exception)
            SeamOfflineCache()
        }
    }

    /**
     * Clears all offline storage data.
     *
     * @throws Exception if the clear operation fails
     */
    suspend fun clearOfflineStorage() {
        try {
            logger.debug("Clearing offline storage")
            
            dataStore.updateData { SeamOfflineCache() }
            
            logger.debug("Successfully cleared offline storage")
        } catch (exception: Exception) {
            logger.error("Failed to clear offline storage", exception)
            throw exception
        }
    }

    /**
     * Gets the timestamp of the last successful sync.
     *
     * @return Timestamp in milliseconds since epoch, 0 if never synced
     */
    suspend fun getLastSyncTimestamp(): Long {
        return try {
            // This reads dataStore directly rather than cacheFlow, so a read error gives 0 and
            // isCacheStale then reports stale.
            val cache = dataStore.data.first()
            cache.lastSyncTimestamp
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logger.error("Failed to get last sync timestamp", exception)
            0L
        }
    }

    /**
     * Checks if the cached data is considered stale.
     *
     * @param staleThresholdMs The threshold in milliseconds after which cache is stale
     * @return true if cache is stale or doesn't exist, false otherwise
     */
    suspend fun isCacheStale(staleThresholdMs: Long = DEFAULT_STALE_THRESHOLD_MS): Boolean {
        return try {
            val lastSync = getLastSyncTimestamp()
            val currentTime = System.currentTimeMillis()
            // If lastSync is 0 after a failed read, the gap is the whole epoch time and counts as
            // stale. A lastSync later than now gives a negative gap, which is never stale.
            val isStale = (currentTime - lastSync) > staleThresholdMs
            
            logger.debug("Cache staleness check: lastSync=$lastSync, current=$currentTime, stale=$isStale")
            isStale
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logger.error("Error checking cache staleness, considering stale", exception)
            true
        }
    }

    /**
     * Migrates cache data to the current version.
     *
     * @param oldCache The cache data to migrate
     * @return Migrated cache data
     */
    private suspend fun migrateCache(oldCache: SeamOfflineCache): SeamOfflineCache {
        // Every version reaches the else branch, so migration always yields an empty cache.
        return when (oldCache.version) {
            else -> {
                logger.warn("Unknown cache version ${oldCache.version}, clearing cache")
                SeamOfflineCache()
            }
        }
    }

    companion object {
        /**
         * Default threshold for considering cache data stale (72 hours).
         */
        const val DEFAULT_STALE_THRESHOLD_MS = 72 * 60 * 60 * 1000L // 72 hours
    }
}
