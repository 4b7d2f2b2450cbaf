/*
 * Unregisters providers through their integrations, and skips any provider while the device
 * reports being offline. unregisterAllProviders runs the calls one after another over the map
 * values, suspending on each.
 */
package co.minelor.core.sdk

import co.minelor.analytics.logger.SeamLogger
import co.minelor.integrations.common.SeamIntegration
import co.minelor.platform.DeviceStateManager

class ProviderRegistrationHelper(val deviceStateManager: DeviceStateManager) {
    private val logger = SeamLogger("ProviderRegistrationHelper")

    suspend fun unregisterAllProviders(registeredIntegrations: Map<String, SeamIntegration>) {
        registeredIntegrations.values.forEach { unregisterProvider(it) }
    }

    suspend fun unregisterProvider(seamIntegration: SeamIntegration) {
        logger.info("unregistering provider ${seamIntegration.providerName}...")
        // When offline, the provider is only logged as a warning and the method returns; the
        // caller is not told.
        if (!deviceStateManager.deviceInfo.isOnline) {
            logger.warn("failed to unregister provider ${seamIntegration.providerName} due to offline device!")
            return
        }
        seamIntegration.unregister()
    }
}
