/*
 * Provider for the DUMMY configuration type. Each createSeamIntegration call builds a new
 * SeamIntegrationDummy from the given provider name and context; deviceInfo is not used.
 */
package co.minelor.integrations.dummy

import android.content.Context
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.ProviderName
import co.minelor.common.models.SeamProviderConfigurationType
import co.minelor.integrations.common.ISeamIntegrationProvider
import co.minelor.integrations.common.SeamIntegration

class SeamIntegrationDummyConfiguration : ISeamIntegrationProvider {
    override val seamProviderConfigurationType: SeamProviderConfigurationType
        get() = SeamProviderConfigurationType.DUMMY

    override suspend fun createSeamIntegration(
        providerName: ProviderName,
        deviceInfo: IDeviceInfo,
        context: Context
    ): SeamIntegration = SeamIntegrationDummy(providerName = providerName, context = context)
}
