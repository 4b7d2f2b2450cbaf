/*
 * Keeps in-memory maps keyed by phone registration ID and backs them with a DataStore file for use
 * while offline. syncOnlineOffline is the entry point. When the device is offline and nothing is
 * held in memory, it loads the stored data and rebuilds integrations from it. When the device is
 * online, it copies the provider sessions into the maps, creates any missing integrations and
 * saves the maps. getRegisteredIntegrations returns only the registrations that have an
 * integration. Online syncing only adds or overwrites entries, so a registration stays until
 * clearCache runs.
 */
package co.minelor.core.sdk

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import co.minelor.analytics.logger.SeamLogger
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.ProviderName
import co.minelor.common.models.SeamProviderConfigurationType
import co.minelor.core.sandbox.SandboxIntegration
import co.minelor.integrations.common.ISeamIntegrationProvider
import co.minelor.integrations.common.SeamIntegration
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.PhoneSession
import co.minelor.phonesession.models.ProviderSession
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import java.util.concurrent.CancellationException

/**
 * The dataStore delegate ties this store to the named file, and SeamOfflineCacheSerializer
 * converts between SeamOfflineCache and its stored bytes.
 */
internal val Context.seamOfflineDataStore: DataStore<SeamOfflineCache> by dataStore(
    fileName = "seam_offline_cache.pb",
    serializer = SeamOfflineCacheSerializer
)

/**
 * Internal cache and offline storage manager for Seam integrations and registrations.
 * This class handles both in-memory caching of current session data and persistent
 * offline storage for offline scenarios.
 */
internal class SeamIntegrationsCache(
    val context: Context,
    val deviceInfo: IDeviceInfo
) {
    companion object {
        /**
         * Inside this class, this companion logger takes precedence over the package-level logger
         * with the same name.
         */
        private val logger = SeamLogger("SeamIntegrationsCache")
    }

    // Every load, save and clear of offline data goes through this manager.
    internal val seamIntegrationsOfflineStorageManager = SeamIntegrationsOfflineStorageManager(
        context.seamOfflineDataStore
    )

    // Cached integrations and registrations
    internal val integrationMap = mutableMapOf<String, SeamIntegration>()
    // The keys of this map decide which registrations are active. getRegisteredIntegrations
    // iterates over it, and the offline branch uses its emptiness to decide whether to load.
    internal val phoneRegistrationCache = mutableMapOf<String, PhoneRegistration>()
    internal val providerSessionAcsCredentialsCache =
        mutableMapOf<String, List<ProviderSessionAcsCredential>>()
    // Stores the configuration type per registration, so the offline rebuild can find a provider
    // without remapping provider names.
    internal val providerConfigurationCache =
        mutableMapOf<String, SeamProviderConfigurationType>()

    /**
     * Syncs the cache with server data. Handles online/offline state transitions
     * and updates both in-memory cache and offline storage as appropriate.
     */
    internal suspend fun syncOnlineOffline(phoneSessions: PhoneSession?) {
        // Handle offline scenario first
        if (!deviceInfo.isOnline) {
            logger.debug("Device went offline, using cached data")

            // If in-memory cache is empty, load from offline storage
            if (phoneRegistrationCache.isEmpty()) {
                // Offline data is loaded only when nothing is held in memory. Existing in-memory
                // data is kept, and nothing is saved while offline.
                loadFromOfflineStorage()
                recreateIntegrationsFromCache()
            }
            return
        }

        // Online: Sync with server data
        logger.debug("Device is online, syncing with server")

        // Update cache with server data using lean cache update
        phoneSessions?.providerSessions?.let { providerSessions ->
            cacheProviderSessionData(providerSessions)
        }

        // Cache integrations if we have registrations
        if (phoneRegistrationCache.isNotEmpty()) {
            // A null phoneSessions counts as a non-sandbox workspace. The maps are only saved when
            // at least one registration is cached.
            cacheIntegrations(
                phoneRegistrations = phoneRegistrationCache.values.toList(),
                isSandboxWorkspace = phoneSessions?.isSandboxWorkspace == true
            )

            // Save the successfully updated cache to offline storage
            saveToOfflineStorage()
        }
    }

    /**
     * Creates and initializes integrations from phone registrations
     */
    private suspend fun cacheIntegrations(
        phoneRegistrations: List<PhoneRegistration>,
        isSandboxWorkspace: Boolean = false
    ) {
        // Registrations with no provider name, or with an integration already in integrationMap,
        // are skipped. An existing integration is therefore kept even if the sandbox flag changes
        // later.
        phoneRegistrations.mapNotNull { reg ->
            reg.providerName?.let { providerName ->
                if (!integrationMap.containsKey(reg.phoneRegistrationId)) {
                    val seamProviderConfigurationType = getSeamProviderConfigurationType(providerName)
                    // Takes the first available provider with a matching configuration type. If
                    // none is found, no integration is created and nothing is stored for that
                    // registration.
                    val integrationProviderConfig = getSeamAvailableIntegrations().find {
                        it.seamProviderConfigurationType == seamProviderConfigurationType
                    }
                    logger.debug(
                        "Integration config $integrationProviderConfig created for provider $providerName " +
                            "from available integrations ${getSeamAvailableIntegrations()}"
                    )
                    // In a sandbox workspace, the provider found above is not used.
                    val integration = if (isSandboxWorkspace) {
                        logger.debug("Creating sandbox integration for provider $providerName")
                        SandboxIntegration(providerName)
                    } else {
                        createIntegrationForProvider(providerName, integrationProviderConfig)
                    }

                    logger.debug("Integration $integration created for provider $providerName")

                    integration?.let {
                        integrationMap[reg.phoneRegistrationId] = it
                    }
                }
            }
        }
    }

    /**
     * Creates an integration for a specific provider
     */
    private suspend fun createIntegrationForProvider(
        providerName: ProviderName,
        integrationProviderConfig: ISeamIntegrationProvider?
    ): SeamIntegration? {
        return integrationProviderConfig?.let {
            it.createSeamIntegration(providerName, deviceInfo, context)
        }
    }

    /**
     * Updates the cache with fresh server data
     */
    private fun cacheProviderSessionData(providerSessions: List<ProviderSession>) {
        // Only sessions with both a provider name and a non-empty registration ID are cached. A
        // later session with the same ID overwrites the earlier one in all three maps.
        providerSessions.forEach { provider ->
            val reg = provider.phoneRegistration
            val providerName = reg.providerName
            val phoneRegistrationId = reg.phoneRegistrationId

            if (providerName != null && phoneRegistrationId.isNotEmpty()) {
                phoneRegistrationCache[phoneRegistrationId] = reg
                providerConfigurationCache[phoneRegistrationId] =
                    getSeamProviderConfigurationType(providerName)
                providerSessionAcsCredentialsCache[phoneRegistrationId] =
                    provider.providerSessionAcsCredentials
            }
        }
    }

    /**
     * Loads data from offline storage into in-memory cache
     */
    private suspend fun loadFromOfflineStorage() {
        // If reading storage throws, the maps are left unchanged and the error is only logged.
        try {
            logger.debug("Loading data from offline storage")
            val offlineCache = seamIntegrationsOfflineStorageManager.loadFromOfflineStorage()

            // Populate in-memory caches
            phoneRegistrationCache.clear()
            phoneRegistrationCache.putAll(offlineCache.phoneRegistrations)

            providerSessionAcsCredentialsCache.clear()
            providerSessionAcsCredentialsCache.putAll(offlineCache.acsCredentials)

            providerConfigurationCache.clear()
            providerConfigurationCache.putAll(offlineCache.providerConfigurations)

            logger.debug("Successfully loaded ${offlineCache.phoneRegistrations.size} " +
                "registrations and ${offlineCache.acsCredentials.size} credential sets " +
                "from offline storage")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that coroutine cancellation is not swallowed by the
            // general catch below.
            throw e
        } catch (e: Exception) {
            logger.error("Failed to load from offline storage", e)
        }
    }

    /**
     * Recreates integrations from cached data
     */
    private suspend fun recreateIntegrationsFromCache() {
        // Unlike the online path, this uses the stored configuration type and never creates a
        // SandboxIntegration. A registration needs both a stored type and a provider name to be
        // rebuilt.
        phoneRegistrationCache.values.forEach { reg ->
            val registrationId = reg.phoneRegistrationId
            val providerType = providerConfigurationCache[registrationId]
            val providerName = reg.providerName

            if (providerType != null && providerName != null &&
                !integrationMap.containsKey(registrationId)) {
                // Recreate integration from cached data
                val integrationProviderConfig = getSeamAvailableIntegrations()
                    .find { it.seamProviderConfigurationType == providerType }

                integrationProviderConfig?.let { config ->
                    val integration = config.createSeamIntegration(
                        providerName,
                        deviceInfo,
                        context
                    )
                    if (integration != null) {
                        integrationMap[registrationId] = integration
                    }
                }
            }
        }
    }

    /**
     * Saves current data to offline storage
     */
    private suspend fun saveToOfflineStorage() {
        // Checks the connection again at save time, so the save is skipped if the device went
        // offline during the sync.
        if (!deviceInfo.isOnline) {
            logger.debug("Skipping offline storage save while offline")
            return
        }
        try {
            logger.debug("Saving current state to offline storage")

            // The live maps are passed as they are, so the save reflects their contents at the
            // moment of the call.
            seamIntegrationsOfflineStorageManager.saveToOfflineStorage(
                phoneRegistrationCache,
                providerConfigurationCache,
                providerSessionAcsCredentialsCache
            )

            logger.debug("Successfully saved state to offline storage")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Failed to save to offline storage", e)
        }
    }

    /**
     * Clears offline storage
     */
    internal suspend fun clearOfflineStorage() {
        try {
            logger.debug("Clearing offline storage")
            seamIntegrationsOfflineStorageManager.clearOfflineStorage()
            logger.debug("Successfully cleared offline storage")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.error("Failed to clear offline storage", e)
        }
    }

    /**
     * Helper function to map provider names to configuration types
     */
    private fun getSeamProviderConfigurationType(providerName: ProviderName):
        SeamProviderConfigurationType {
        // The when must cover every ProviderName, so adding a provider name requires mapping it
        // here. Several names map to the same configuration type and so share one provider.
        return when (providerName) {
            ProviderName.HID -> SeamProviderConfigurationType.SEOS
            ProviderName.SALTO_KS -> SeamProviderConfigurationType.SALTO_KS
            ProviderName.BRIVO -> SeamProviderConfigurationType.SEOS
            ProviderName.ASSA_ABLOY -> SeamProviderConfigurationType.SEOS
            ProviderName.VISIONLINE -> SeamProviderConfigurationType.SEOS
            ProviderName.LATCH -> SeamProviderConfigurationType.LATCH
            ProviderName.VOSTIO -> SeamProviderConfigurationType.SEOS
            ProviderName.VOSTIO_CREDENTIAL_SERVICE -> SeamProviderConfigurationType.SEOS
            ProviderName.SALTO_SPACE -> SeamProviderConfigurationType.SALTO_SPACE
            ProviderName.LEGIC -> SeamProviderConfigurationType.LEGIC
            ProviderName.DUMMY -> SeamProviderConfigurationType.DUMMY
        }
    }

    /**
     * Gets the cached integrations keyed by phone registration ID
     */
    internal fun getRegisteredIntegrations(): Map<String, SeamIntegration> {
        // Only IDs present in both phoneRegistrationCache and integrationMap are returned. For
        // example, three registrations with two integrations give two entries.
        return phoneRegistrationCache.map { (id, _) ->
            integrationMap[id]?.let { id to it }
        }.filterNotNull().toMap()
    }

    /**
     * Clear all cached data
     */
    internal fun clearCache() {
        integrationMap.clear()
        phoneRegistrationCache.clear()
        providerSessionAcsCredentialsCache.clear()
        providerConfigurationCache.clear()
    }

    /**
     * Check if the cache is populated
     */
    internal fun hasCachedData(): Boolean {
        // Returns true only when all three data maps are non-empty; integrationMap is not checked.
        return phoneRegistrationCache.isNotEmpty() &&
            providerSessionAcsCredentialsCache.isNotEmpty() &&
            providerConfigurationCache.isNotEmpty()
    }
}
