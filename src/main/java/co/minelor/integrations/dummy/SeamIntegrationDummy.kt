/*
 * Dummy provider integration that keeps the phone registration id from the last refresh and
 * reports one mobile-key credential for it. Unlocks succeed only for that credential's id. The
 * unlock-error check stores the time of its first call through SettingsStorage and reports Loading
 * until LOADING_MILLIS have passed since then. unregister clears both the registration id and that
 * stored time, so the next check starts the loading period again.
 */
package co.minelor.integrations.dummy

import android.app.Notification
import android.content.Context
import co.minelor.analytics.logger.SeamLogger
import co.minelor.common.models.CredentialsRequired
import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalUnlockProximity
import co.minelor.common.models.ProviderName
import co.minelor.common.models.RefreshResult
import co.minelor.common.models.SeamSchema
import co.minelor.common.utils.SettingsStorage
import co.minelor.integrations.common.InternalUnlockResult
import co.minelor.integrations.common.SeamIntegration
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import kotlin.time.Duration

/**
 * Integration for the dummy provider: one local mobile key per dummy phone registration, which
 * matches the phone session's mobile-key credential. Its key reads as loading for a short while
 * after the first unlock-error check, as a key being provisioned would; unlocks succeed.
 */
class SeamIntegrationDummy(
    override val providerName: ProviderName,
    context: Context,
) : SeamIntegration {
    private val logger = SeamLogger(ProviderName.DUMMY)
    private var phoneRegistrationId: String? = null
    /**
     * Delegated to SettingsStorage, so reads and writes go through that storage rather than a
     * plain field.
     */
    private var dummyFirstCheckForUnlockError: Long? by SettingsStorage(context).dummyFirstCheckForUnlockErrorStorage

    override fun getAvailableProximities() = listOf(InternalUnlockProximity.TOUCH)

    override fun listCredentials(): List<SeamSchema.InternalCredential> {
        // Before any refresh, or after unregister, there is no credential.
        val id = phoneRegistrationId ?: return emptyList()
        return listOf(
            SeamSchema.InternalCredential(
                providerName = providerName,
                credentialId = "dummy-$id",
                accessMethod = SeamSchema.AcsAccessMethod.MOBILE_KEY,
                externalCredentialId = id,
            ),
        )
    }

    override suspend fun refresh(phoneRegistration: PhoneRegistration?): RefreshResult {
        // A null registration clears the id, so listCredentials becomes empty.
        phoneRegistrationId = phoneRegistration?.phoneRegistrationId
        logger.info("Dummy phone registration processed")
        return RefreshResult()
    }

    override suspend fun unregister() {
        phoneRegistrationId = null
        // Clearing the stored time makes the key read as loading again after the next
        // registration.
        dummyFirstCheckForUnlockError = null
    }

    override suspend fun unlock(
        notification: Notification?,
        credentialId: String?,
        unlockProximity: InternalUnlockProximity?,
        timeout: Duration?,
    ): InternalUnlockResult =
        if (listCredentials().any { it.credentialId == credentialId }) {
            InternalUnlockResult.Success
        } else {
            // An unknown or null credential id fails with CredentialsRequired.
            InternalUnlockResult.Failure(CredentialsRequired())
        }

    override fun stopForegroundScanning() {
    }

    override fun listRequiredPermissionsForUnlockWithTap(): List<String> = emptyList()

    override fun checkIntegrationUnlockErrors(): List<InternalSeamCredentialError> {
        // The first call stores the current time; later calls reuse it.
        val firstCheck = dummyFirstCheckForUnlockError ?: System.currentTimeMillis().also {
            dummyFirstCheckForUnlockError = it
        }
        // With the first check at time t, a check at t+1000 reports Loading and one at t+1500
        // reports no errors.
        return if (System.currentTimeMillis() - firstCheck < LOADING_MILLIS) {
            listOf(InternalSeamCredentialError.Loading())
        } else {
            emptyList()
        }
    }

    override fun isSameCredential(
        localCredential: SeamSchema.InternalCredential,
        acsCredential: ProviderSessionAcsCredential,
    ) = acsCredential.accessMethod == "mobile_key" && localCredential.accessMethod == SeamSchema.AcsAccessMethod.MOBILE_KEY

    override fun isUnmanagedCredentialSupported() = false

    private companion object {
        const val LOADING_MILLIS = 1500L
    }
}
