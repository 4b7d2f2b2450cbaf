/*
 * Implements SeamIntegration with fixed answers: it offers only touch proximity, lists no
 * credentials, needs no tap permissions and reports no unlock errors. Refresh returns an empty
 * result, and unregister and stopForegroundScanning return without doing anything. The
 * caller-supplied provider name is its only state.
 */
package co.minelor.core.sandbox

import android.app.Notification

import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalUnlockProximity
import co.minelor.common.models.ProviderName
import co.minelor.common.models.RefreshResult
import co.minelor.common.models.SeamSchema
import co.minelor.integrations.common.InternalUnlockResult
import co.minelor.integrations.common.SeamIntegration
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential

import kotlin.time.Duration

class SandboxIntegration(
    override val providerName: ProviderName,
) : SeamIntegration {
    override fun getAvailableProximities() = listOf(InternalUnlockProximity.TOUCH)

    override fun listCredentials() = emptyList<SeamSchema.InternalCredential>()

    /**
     * Ignores the registration, including null, and returns a default-constructed RefreshResult on
     * every call.
     */
    override suspend fun refresh(phoneRegistration: PhoneRegistration?): RefreshResult {
        return RefreshResult()
    }

    override suspend fun unregister() {
    }

    override suspend fun unlock(
        notification: Notification?,
        credentialId: String?,
        unlockProximity: InternalUnlockProximity?,
        timeout: Duration?,
    ): InternalUnlockResult {
        // Sandbox unlocks always succeed
        return InternalUnlockResult.Success
    }

    override fun stopForegroundScanning() {
    }

    override fun listRequiredPermissionsForUnlockWithTap(): List<String> = emptyList()

    override fun checkIntegrationUnlockErrors(): List<InternalSeamCredentialError> = emptyList()

    /**
     * Returns true for every pair, so any local credential counts as the same as any
     * provider-session credential, whatever their ids.
     */
    override fun isSameCredential(
        localCredential: SeamSchema.InternalCredential,
        acsCredential: ProviderSessionAcsCredential,
    ) = true

    /**
     * Declares that unmanaged credentials are not supported.
     */
    override fun isUnmanagedCredentialSupported() = false
}
