/*
 * Defines the contract each access provider integration fulfils: unlock attempts report their
 * outcome as an InternalUnlockResult instead of throwing, while the credential, proximity, error
 * and permission queries let callers decide what to offer before unlocking.
 */
package co.minelor.integrations.common

import android.app.Notification
import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalUnlockProximity
import co.minelor.common.models.ProviderName
import co.minelor.common.models.RefreshResult
import co.minelor.common.models.SeamSchema
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import com.saltosystems.justinmobile.sdk.exceptions.JustinException
import kotlin.time.Duration

interface SeamIntegration {
    /**
     * Notification and timeout default to null, but credentialId and unlockProximity have no
     * defaults, so callers must pass them even when null.
     */
    suspend fun unlock(
        notification: Notification? = null,
        credentialId: String?,
        unlockProximity: InternalUnlockProximity?,
        timeout: Duration? = null
    ): InternalUnlockResult

    fun getAvailableProximities(): List<InternalUnlockProximity>
    fun listCredentials(): List<SeamSchema.InternalCredential>
    fun checkIntegrationUnlockErrors(): List<InternalSeamCredentialError>

    /**
     * Unlike unlock, refresh is declared to throw JustinException, so callers must catch it; the
     * phone registration may be null.
     */
    @Throws(JustinException::class)
    suspend fun refresh(phoneRegistration: PhoneRegistration?): RefreshResult
    suspend fun unregister()
    fun stopForegroundScanning()
    val providerName: ProviderName
    fun listRequiredPermissionsForUnlockWithTap(): List<String>
    fun isSameCredential(
        localCredential: SeamSchema.InternalCredential,
        acsCredential: ProviderSessionAcsCredential
    ): Boolean

    fun isUnmanagedCredentialSupported(): Boolean
}
