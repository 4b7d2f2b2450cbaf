/*
 * Keeps one in-memory UserIdentity that is backed by a DataStore offline cache and refreshed from
 * the server's phone session for this installation. initialize() fills memory from disk, unless
 * the device is online and the stored cache is stale. getUserIdentity() returns the memory copy
 * while the cache is not stale and otherwise fetches a new one. syncOnlineOffline() reacts to
 * changes in connectivity. A successful fetch replaces the memory copy and is then persisted.
 * Storage and network errors are logged and swallowed, but cancellation is rethrown.
 */
package co.minelor.core.sdk

import android.content.Context
import co.minelor.analytics.logger.SeamLogger
import co.minelor.api.SeamApi
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamSuccess
import co.minelor.phonesession.models.UserIdentity
import java.util.concurrent.CancellationException

/**
 * Helper class for managing [UserIdentity] operations.
 */
class UserIdentityHelper internal constructor(
    private val deviceInfo: IDeviceInfo,
    context: Context
) {
    private val logger = SeamLogger("UserIdentityHelper")
    /**
     * This is the only in-memory copy, and every method shares it. It is set only from offline
     * storage or from a non-null server fetch, and clearOfflineStorage() resets it to null.
     */
    private var cachedUserIdentity: UserIdentity? = null
    private val userIdentityOfflineStorageManager = UserIdentityOfflineStorageManager(
        dataStore = context.userIdentityOfflineDataStore
    )
    /**
     * Initialize the UserIdentityHelper.
     */
    internal suspend fun initialize() {
        // A stale cache is not loaded while online
        if (deviceInfo.isOnline && userIdentityOfflineStorageManager.isCacheStale()) {
            // The memory copy stays null here, so the next getUserIdentity() call goes to the
            // server instead of serving stale data.
            return
        }
        loadFromOfflineStorage()
    }

    /**
     * Load user identity from offline storage.
     */
    private suspend fun loadFromOfflineStorage() {
        try {
            logger.debug("Loading user identity from offline storage")
            val offlineCache = userIdentityOfflineStorageManager.loadFromOfflineStorage()
            // A stored null identity leaves memory null, so the next read will fetch from the
            // server.
            cachedUserIdentity = offlineCache.userIdentity
            logger.debug("Successfully loaded user identity from offline storage: ${offlineCache.userIdentity?.userIdentityId}")
        } catch (e: CancellationException) {
            // The generic catch below would otherwise swallow coroutine cancellation.
            throw e
        } catch (e: Exception) {
            logger.error("Failed to load user identity from offline storage", e)
        }
    }

    /**
     * Save current user identity to offline storage.
     */
    private suspend fun saveToOfflineStorage() {
        if (!deviceInfo.isOnline) {
            logger.debug("Skipping user identity offline storage save while offline")
            // If connectivity drops between a fetch and this check, the fetched identity stays in
            // memory only.
            return
        }

        val userIdentity = cachedUserIdentity ?: return

        try {
            logger.debug("Saving user identity to offline storage")
            userIdentityOfflineStorageManager.saveToOfflineStorage(userIdentity)
            logger.debug("Successfully saved user identity to offline storage")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Failed to save user identity to offline storage", e)
        }
    }

    /**
     * Clear offline storage for user identity.
     */
    internal suspend fun clearOfflineStorage() {
        try {
            logger.debug("Clearing user identity offline storage")
            userIdentityOfflineStorageManager.clearOfflineStorage()
            // Memory is cleared only after the storage clear succeeds, so a failed clear keeps the
            // identity in memory.
            cachedUserIdentity = null
            logger.debug("Successfully cleared user identity offline storage")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Failed to clear user identity offline storage", e)
        }
    }

    /**
     * Synchronize user identity data depending on online/offline status.
     */
    suspend internal fun syncOnlineOffline() {
        if (!deviceInfo.isOnline) {
            logger.debug("Device went offline, using cached user identity")
            // While offline, an existing memory copy is kept even if it is stale. Storage is read
            // only when memory is empty.
            if (cachedUserIdentity == null) {
                loadFromOfflineStorage()
            }
            return
        }

        logger.debug("Device came online, syncing user identity with server")
        val freshUserIdentity = fetchUserIdentityFromServer()
        // A failed or null fetch keeps the previous identity rather than erasing it.
        if (freshUserIdentity != null) {
            cachedUserIdentity = freshUserIdentity
            saveToOfflineStorage()
        }
    }

    /**
     * Get the user identity, fetching it from the server when the cache is missing or stale.
     */
    suspend fun getUserIdentity(): UserIdentity? {
        // Both conditions must hold. For example, an identity in memory with stale storage
        // triggers a fetch, and if that fetch fails the stale identity is still returned below.
        if (cachedUserIdentity != null && !userIdentityOfflineStorageManager.isCacheStale()) {
            return cachedUserIdentity
        }

        val userIdentity = fetchUserIdentityFromServer()
        if (userIdentity != null) {
            cachedUserIdentity = userIdentity
            saveToOfflineStorage()
        }

        // This is the fresh identity, or the earlier one (possibly stale or null) when the fetch
        // gave nothing.
        return cachedUserIdentity
    }

    /**
     * Fetch user identity from server.
     */
    private suspend fun fetchUserIdentityFromServer(): UserIdentity? {
        return try {
            val seamApi = SeamApi.getInstance()
            // The server gets or creates a phone session keyed by this installation ID, and that
            // session's userIdentity may be null.
            val response = seamApi.getOrCreatePhoneSession(deviceInfo.installationId)

            when (response) {
                is SeamFailure -> {
                    logger.error("Failed to get phone session for user identity: ${response.error.message}",
                        response.error)
                    null
                }
                is SeamSuccess -> {
                    val userIdentity = response.data.phoneSession.userIdentity
                    logger.debug("Successfully retrieved user identity from server: ${userIdentity?.userIdentityId}")
                    userIdentity
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Unexpected error retrieving user identity from server", e)
            null
        }
    }
}
