/*
 * Keeps a SeamIntegrationsCache in step with the server's phone session and answers lookups from
 * it. A sync fetches the session only when the device reports online and hands it to the cache. An
 * offline device or an API failure hands over null instead. After each sync, a timestamp flow is
 * bumped so observers know to re-read. Registration, integration and credential lookups all read
 * the cache, so they reflect the last completed sync.
 */
package co.minelor.core.sdk

import android.content.Context
import co.minelor.analytics.logger.SeamLogger
import co.minelor.api.SeamApi
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.RefreshResult
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.toRefreshResult
import co.minelor.integrations.common.SeamIntegration
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.PhoneSession
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CancellationException

internal class SeamIntegrationsHelper(
  private val deviceInfo: IDeviceInfo,
  private val context: Context,
) {
  /**
   * Seeded with the construction time, so collectors get a value before any sync has run; each
   * later sync writes a fresh millisecond timestamp.
   */
  private val _onSyncOnlineOffline = MutableStateFlow(System.currentTimeMillis())
  internal val onSyncOnlineOffline: StateFlow<Long> = _onSyncOnlineOffline.asStateFlow()

  private val seamIntegrationsCache = SeamIntegrationsCache(context, deviceInfo)

  internal suspend fun initialize() {
    syncOnlineOffline()
  }

  internal fun deInitialize() {
    seamIntegrationsCache.clearCache()
  }

  internal suspend fun syncOnlineOffline() {
    val phoneSession = getPhoneSessions()
    seamIntegrationsCache.syncOnlineOffline(phoneSession)
    // Set only after the cache has been updated, so an observer reacting to the new value reads
    // the synced data.
    _onSyncOnlineOffline.value = System.currentTimeMillis()
  }

  private suspend fun getPhoneSessions(): PhoneSession? {
    // Being offline is not treated as an error: the cache receives null here, just as it does on
    // an API failure below.
    if (!deviceInfo.isOnline) {
      logger.debug("Device offline, returning cached registrations")
      return null
    }

    return when (
      val response =
        SeamApi.getInstance().getOrCreatePhoneSession(
          deviceInfo.installationId,
        )
    ) {
      is SeamSuccess -> response.data.phoneSession
      is SeamFailure -> {
        logger.error("Failed to get phone session from API: ${response.error.message}")
        null
      }
    }
  }

  internal val phoneRegistrations: Map<String, PhoneRegistration>
    get() {
      return seamIntegrationsCache.phoneRegistrationCache
    }

  private fun getPhoneRegistrationIdForAcsCredentials(acsCredentialId: String): String? {
    // Linear scan that returns the first registration whose cached credential list contains the
    // id. It returns null when no list matches or none is cached.
    return phoneRegistrations.keys.find { phoneRegistrationId ->
      val acsCredentials = getAcsCredentials(phoneRegistrationId)
      acsCredentials?.any { it.acsCredentialId == acsCredentialId } == true
    }
  }

  internal fun getIntegration(phoneRegistrationId: String): SeamIntegration? {
    return seamIntegrationsCache.integrationMap[phoneRegistrationId]
  }

  internal fun getAcsCredentials(phoneRegistrationId: String): List<ProviderSessionAcsCredential>? {
    return seamIntegrationsCache.providerSessionAcsCredentialsCache[phoneRegistrationId]
  }

  internal suspend fun refreshIntegrations(
    registeredIntegrations: Map<String, SeamIntegration>,
  ): Map<String, RefreshResult> {
    // Integrations are refreshed one after another. The registration passed in is null when the id
    // has no cached registration.
    return registeredIntegrations.map { (phoneRegistrationId, integration) ->
      val registration = phoneRegistrations[phoneRegistrationId]
      // Cancellation propagates; any other failure becomes that integration's result.
      val refreshResult =
        try {
          integration.refresh(registration)
        } catch (e: CancellationException) {
          throw e
        } catch (e: Exception) {
          logger.error("Error refreshing integration: ${e.message}", e)
          e.toRefreshResult()
        }

      phoneRegistrationId to refreshResult
    }.toMap()
  }

  /**
   * Tries the cached credential-to-registration mapping first. If that yields no registration, or
   * no integration for it, it falls back to searching each cached integration's own credential
   * list.
   */
  internal fun getIntegrationByCredentialId(credentialId: String): SeamIntegration? =
    (
      this
        .getPhoneRegistrationIdForAcsCredentials(credentialId)
        ?.let { getIntegration(it) } ?: seamIntegrationsCache.integrationMap.values.find {
        it.listCredentials().any { credential -> credential.credentialId == credentialId }
      }
    )

  /**
   * Re-read from the cache on every access rather than stored here.
   */
  internal val registeredIntegrations: Map<String, SeamIntegration>
    get() = seamIntegrationsCache.getRegisteredIntegrations()

  internal suspend fun clearOfflineStorage() {
    seamIntegrationsCache.clearOfflineStorage()
  }

  internal fun clearCache() {
    seamIntegrationsCache.clearCache()
  }

  internal fun hasCachedData(): Boolean = seamIntegrationsCache.hasCachedData()

  companion object {
    private val logger = SeamLogger("SeamIntegrationsHelper")
  }
}
