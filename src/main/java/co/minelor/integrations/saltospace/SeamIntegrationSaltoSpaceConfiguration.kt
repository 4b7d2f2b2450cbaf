/*
 * Supplies the Salto Space provider: it reports SALTO_SPACE as its configuration type and builds a
 * SeamIntegrationSaltoSpace from the given provider name, device info and context.
 */
package co.minelor.integrations.saltospace

import android.content.Context
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.ProviderName
import co.minelor.common.models.SeamProviderConfigurationType
import co.minelor.integrations.common.ISeamIntegrationProvider
import co.minelor.integrations.common.SeamIntegration

class SeamIntegrationSaltoSpaceConfiguration : ISeamIntegrationProvider {
    override val seamProviderConfigurationType: SeamProviderConfigurationType
        get() = SeamProviderConfigurationType.SALTO_SPACE
    override suspend fun createSeamIntegration(
        providerName: ProviderName,
        deviceInfo: IDeviceInfo,
        context: Context
    ): SeamIntegration {
        // Nothing is cached, so every call constructs a fresh integration instance.
        return SeamIntegrationSaltoSpace(
            providerName = providerName,
            deviceInfo = deviceInfo,
            context = context
        )
    }
}
