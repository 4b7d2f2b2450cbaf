/*
 * Declares a factory contract: each implementation names the configuration type it serves and
 * builds a SeamIntegration from a provider name, device info and an Android context.
 */
package co.minelor.integrations.common

import android.content.Context
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.ProviderName
import co.minelor.common.models.SeamProviderConfigurationType

interface ISeamIntegrationProvider {
    val seamProviderConfigurationType: SeamProviderConfigurationType
    suspend fun createSeamIntegration(
        providerName: ProviderName,
        deviceInfo: IDeviceInfo,
        context: Context
    ): SeamIntegration
}
