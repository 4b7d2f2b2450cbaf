/*
 * Connects one Salto Space provider to the Justin BLE SDK for touch unlocks, keeping the binary
 * data from a phone registration's provider state as the digital key. refresh runs
 * processPhoneRegistration, which decodes the provider state, drops the SDK instance and stored
 * registration when that state changes, stores the new registration and creates the SDK instance.
 * unlock needs a stored registration, then suspends in startUnlocking until an SDK result callback
 * resumes it. The stored registration, digitalKey, justinBleInstance, cachedProviderState and
 * isScanning are shared across calls; unregister clears all of them except isScanning.
 */
package co.minelor.integrations.saltospace

import android.Manifest
import android.app.Notification
import android.content.Context
import android.os.Build

import co.minelor.analytics.logger.SeamLogger
import co.minelor.common.models.CredentialsRequired
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalSeamRequiredUserInteraction
import co.minelor.common.models.InternalUnlockProximity
import co.minelor.common.models.InternetConnectionRequired
import co.minelor.common.models.ProviderName
import co.minelor.common.models.RefreshResult
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSchema
import co.minelor.common.models.SeamSuccess
import co.minelor.common.models.UnlockInProgressError
import co.minelor.common.models.asSeamFailure
import co.minelor.common.models.asSeamSDKError
import co.minelor.common.models.asSeamSuccess
import co.minelor.common.utils.SettingsStorage
import co.minelor.common.utils.getDataHash
import co.minelor.common.utils.getJson
import co.minelor.integrations.common.InternalUnlockResult
import co.minelor.integrations.common.SeamIntegration
import co.minelor.integrations.saltospace.models.SaltoSpaceProviderState
import co.minelor.phoneregistration.models.PhoneRegistration
import co.minelor.phonesession.models.ProviderSessionAcsCredential
import co.minelor.platform.AppPermissionsHelper

import com.saltosystems.justinmobile.sdk.ble.IJustinBleDigitalKeyRetriever
import com.saltosystems.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks
import com.saltosystems.justinmobile.sdk.ble.JustinBle
import com.saltosystems.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.saltosystems.justinmobile.sdk.common.TechnologyVersion
import com.saltosystems.justinmobile.sdk.common.UnlockingMode
import com.saltosystems.justinmobile.sdk.common.UnlockingParams
import com.saltosystems.justinmobile.sdk.exceptions.JustinException
import com.saltosystems.justinmobile.sdk.model.DigitalKey
import com.saltosystems.justinmobile.sdk.model.JustinResult

import kotlin.coroutines.resume
import kotlin.time.Duration

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

public class SeamIntegrationSaltoSpace(
    override val providerName: ProviderName,
    private val deviceInfo: IDeviceInfo,
    private val context: Context,
) : SeamIntegration {
    override fun isUnmanagedCredentialSupported(): Boolean = false
    private val logger = SeamLogger(ProviderName.SALTO_SPACE)
    private val settingsStorage = SettingsStorage(context)
    /**
     * The registration below is read and written through this store from SettingsStorage, so every
     * assignment here, including null, goes to that store rather than to a plain field.
     */
    private val saltoSpaceRegistrationDelegate = settingsStorage.saltoSpaceRegistrationStore
    private var saltoSpaceRegistration:
        SeamSchema.SaltoSpaceRegistration? by saltoSpaceRegistrationDelegate

    /**
     * Read once at construction, so a registration stored by an earlier run gives a key before any
     * refresh; afterwards refresh and unregister keep it in step.
     */
    private var digitalKey: String? = saltoSpaceRegistration?.binaryData
    /**
     * Stays null until processPhoneRegistration creates it; startUnlocking fails at once while it
     * is null.
     */
    private var justinBleInstance: JustinBle? = null

    /**
     * The last decoded provider state, compared with equality against each new one to detect a
     * change.
     */
    private var cachedProviderState: SaltoSpaceProviderState? = null

    /**
     * Turns the raw provider state into text and decodes it as JSON. Returns null both when there
     * is no state and when decoding throws IllegalArgumentException, which kotlinx serialization
     * errors extend, so callers cannot tell the two apart.
     */
    private fun decodeProviderState(phoneRegistration: PhoneRegistration?): SaltoSpaceProviderState? {
        val rawProviderState = phoneRegistration?.providerState
        return rawProviderState?.let {
            try {
                getJson().decodeFromString(SaltoSpaceProviderState.serializer(), it.toString())
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }

    /**
     * Returns failure for a missing or undecodable state or one without data,
     * InternetConnectionRequired when offline with nothing stored, and success otherwise.
     */
    private fun processPhoneRegistration(phoneRegistration: PhoneRegistration?): SeamResult<Unit> {
        val providerState = decodeProviderState(phoneRegistration)

        if (providerState == null) {
            val t = RuntimeException("Error getting Salto Space Provider State")
            logger.debug("Salto Space Provider State missing", t)
            return SeamFailure(t.asSeamSDKError())
        }

        if (!providerState.hasData()) {
            val t = RuntimeException("Salto Space Registration missing required data")
            logger.debug("Salto Space registration missing required data", t)
            return SeamFailure(t.asSeamSDKError())
        }

        // The first state ever seen (cache still null) is not treated as a change. A different
        // state clears the instance and registration so the code below stores the new data instead
        // of returning early.
        if (cachedProviderState != null &&
            cachedProviderState != providerState
        ) {
            justinBleInstance = null
            saltoSpaceRegistration = null
        }

        // Cached before the early returns, so later refresh calls compare against this state even
        // when offline.
        cachedProviderState = providerState

        // With an instance already present the stored registration is kept as is and nothing is
        // written again.
        if (justinBleInstance != null) {
            return Unit.asSeamSuccess()
        }

        // Offline, success depends only on a registration stored by an earlier run; with none
        // there is nothing to unlock with until a download is possible. A stored one gets the SDK
        // instance, so it unlocks offline.
        if (deviceInfo.isOnline.not()) {
            return when (saltoSpaceRegistration == null) {
                true -> InternetConnectionRequired().asSeamFailure()
                false -> {
                    justinBleInstance = JustinBle.getInstance(context)
                    Unit.asSeamSuccess()
                }
            }
        }

        // Null fields become empty strings, so an empty key can be stored here; refresh then
        // reports it as missing.
        saltoSpaceRegistration = SeamSchema.SaltoSpaceRegistration(
            binaryData = providerState.binaryData.orEmpty(),
            installationId = providerState.installationId.orEmpty(),
        )

        justinBleInstance = JustinBle.getInstance(context)
        return Unit.asSeamSuccess()
    }

    /**
     * Only touch proximity is offered.
     */
    override fun getAvailableProximities(): List<InternalUnlockProximity> {
        return listOf(
            InternalUnlockProximity.TOUCH,
        )
    }

    /**
     * The list depends on the API level: 31 and up asks for Bluetooth scan and connect, 29 to 30
     * asks for both location permissions, and anything older asks only for coarse location. For
     * example, API 30 yields the two location permissions.
     */
    override fun listRequiredPermissionsForUnlockWithTap(): List<String> {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )

            else ->
                listOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
        }
    }

    /**
     * Yields at most one credential, built from the stored registration: the credential id is the
     * hash of the binary data, and the external id is the installation id. Without a registration
     * the list is empty.
     */
    override fun listCredentials(): List<SeamSchema.InternalCredential> {
        val credential = saltoSpaceRegistration ?: return emptyList()
        val id = credential.installationId
        val acsCredentialId = getCardNumberFromBinaryDataHash(credential.binaryData)

        return listOf(
            SeamSchema.InternalCredential(
                providerName = providerName,
                credentialId = acsCredentialId,
                externalCredentialId = id,
            ),
        )
    }

    /**
     * Marks unlockNeedsReprovision when the registration cannot be processed or leaves no key;
     * otherwise returns the default result.
     */
    override suspend fun refresh(phoneRegistration: PhoneRegistration?): RefreshResult {
        var result = RefreshResult()
        logger.info("Refreshing salto space provider")

        // With a key and an SDK instance already present there is nothing to refresh, so the
        // default result is returned unchanged, unless the registration brings a changed provider
        // state.
        val changedProviderState =
            phoneRegistration?.providerState != null && decodeProviderState(phoneRegistration) != cachedProviderState
        // For example, with a key and an instance present and a null registration, the check
        // short-circuits and the default result comes back. A provider state that fails to decode
        // yields null, which differs from a cached state, so processing runs and fails.
        if (digitalKey.isNullOrEmpty().not() && justinBleInstance != null && !changedProviderState) {
            return result
        }

        // Processing runs whenever the key or the instance is missing, or the provider state has
        // changed.
        when (val phoneRegistrationResult = processPhoneRegistration(phoneRegistration)) {
            is SeamFailure -> {
                logger.error(
                    "Error processing salto space phone registration",
                    phoneRegistrationResult.error,
                )
                result = result.copy(
                    unlockNeedsReprovision = true,
                )
            }

            is SeamSuccess -> {
                logger.info("Salto Space phone registration processed")
                // The key comes from the stored registration, so on the offline path it is the one
                // stored earlier, not the one in the new provider state.
                digitalKey = saltoSpaceRegistration?.binaryData

                if (digitalKey.isNullOrEmpty().not()) {
                    logger.info("New key downloaded for " + providerName.serialName)
                } else {
                    logger.error("Salto Space registration missing or binary data is not present")
                    result = result.copy(unlockNeedsReprovision = true)
                }
            }
        }

        return result
    }

    /**
     * The !! turns a null hash into a NullPointerException thrown from listCredentials.
     */
    private fun getCardNumberFromBinaryDataHash(binaryData: String): String {
        return getDataHash(binaryData)!!
    }

    /**
     * Every permission for the current API level must be granted; one missing permission makes
     * this false.
     */
    private fun hasPermissions(): Boolean {
        return listRequiredPermissionsForUnlockWithTap().all { permission ->
            appPermissionsHelper.hasPermission(permission)
        }
    }

    /**
     * Initialized after hasPermissions is declared, but only read when hasPermissions is called,
     * which is after construction.
     */
    private val appPermissionsHelper = AppPermissionsHelper(context)
    /**
     * Clears the stored registration and key so listCredentials is empty and unlock reports
     * CredentialsRequired.
     */
    override suspend fun unregister() {
        saltoSpaceRegistration = null
        digitalKey = null
        // Dropped too, so a later refresh with the same provider state stores the registration again.
        justinBleInstance = null
        cachedProviderState = null
    }

    /**
     * Collects every applicable error rather than stopping at the first. With no key while
     * offline, both EnableInternet and Loading are added, and an empty list means nothing blocks
     * an unlock.
     */
    override fun checkIntegrationUnlockErrors(): List<InternalSeamCredentialError> {
        val errors = mutableListOf<InternalSeamCredentialError>()

        if (!hasPermissions()) {
            errors += InternalSeamCredentialError.UserInteractionRequired(
                InternalSeamRequiredUserInteraction.GrantPermissions(
                    permissions = listRequiredPermissionsForUnlockWithTap(),
                ),
            )
        }

        if (!deviceInfo.bluetoothEnabled) {
            errors += InternalSeamCredentialError.UserInteractionRequired(
                InternalSeamRequiredUserInteraction.EnableBluetooth(),
            )
        }

        if (digitalKey == null && !deviceInfo.isOnline) {
            errors += InternalSeamCredentialError.UserInteractionRequired(
                InternalSeamRequiredUserInteraction.EnableInternet(),
            )
        }

        // Only a null key counts as loading; an empty key string adds no error here.
        if (digitalKey == null) {
            errors += InternalSeamCredentialError.Loading()
        }
        return errors
    }

    override suspend fun unlock(
        notification: Notification?,
        credentialId: String?,
        unlockProximity: InternalUnlockProximity?,
        timeout: Duration?,
    ): InternalUnlockResult {
        // Only one unlock runs at a time. The flag is cleared by the SDK result callbacks, by
        // stopForegroundScanning, and when this call returns or is cancelled.
        if (isScanning) {
            logger.info("Already scanning")
            return InternalUnlockResult.Failure(
                UnlockInProgressError(providerName),
            )
        }

        // Checks the stored registration, not the key, so an instance with an empty key still
        // reaches the SDK.
        if (saltoSpaceRegistration == null) {
            logger.info("Cannot start scanning without registration")
            return InternalUnlockResult.Failure(CredentialsRequired())
        }

        logger.info("Starting salto space scan....")

        // Set before the try so the finally clears it on every exit path.
        isScanning = true

        return try {
            val state = if (timeout == null) {
                startUnlocking()
            } else {
                try {
                    // On expiry, withTimeout cancels the suspended startUnlocking and throws
                    // TimeoutCancellationException. The return inside the catch still runs the
                    // outer finally.
                    withTimeout(timeout) {
                        startUnlocking()
                    }
                } catch (e: Exception) {
                    logger.error("SaltoSpace startUnlocking error", e)
                    return when (e) {
                        is TimeoutCancellationException -> InternalUnlockResult.Timeout
                        else -> InternalUnlockResult.Unknown(e)
                    }
                }
            }
            // An SDK failure is wrapped as an SDK error; a success callback becomes Success.
            when (state) {
                is StartUnlockingState.Failure -> InternalUnlockResult.Failure(state.exception.asSeamSDKError())
                StartUnlockingState.Success -> InternalUnlockResult.Success
            }
        } catch (e: Exception) {
            logger.error("SaltoSpace startUnlocking error", e)
            InternalUnlockResult.Failure(e.asSeamSDKError())
        } finally {
            // A failure without any SDK callback (no SDK instance) or a timeout leaves no scan to
            // wait for.
            isScanning = false
        }
    }

    /**
     * A plain field with no synchronization, written here, in unlock and in the SDK callbacks.
     */
    private var isScanning = false
    /**
     * Only clears the flag so a new unlock may start; nothing here asks the SDK to stop.
     */
    override fun stopForegroundScanning() {
        isScanning = false
    }

    /**
     * Suspends until onFailure or onSuccess resumes it. The isActive checks stop a callback that
     * arrives after a timeout or cancellation from resuming the continuation a second time.
     * Without an SDK instance it resumes at once with Failure.
     */
    private suspend fun startUnlocking(): StartUnlockingState {
        return suspendCancellableCoroutine { continuation ->
            if (justinBleInstance != null) {
                justinBleInstance?.startUnlocking(
                    object : IJustinBleDigitalKeyRetriever {
                        // Called by the SDK to get the key. It logs only whether the installation
                        // id and the key are present and wraps the current digitalKey, returning
                        // null when there is none.
                        override fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey? {
                            logger.debug(
                                "Requested ble key for installation: ${
                                    if (digitalKeyRetrieveParams.installationId != null) {
                                        "<present>"
                                    } else {
                                        "<null>"
                                    }
                                }",
                            )
                            logger.debug(
                                "Providing BLE key: ${
                                    if (digitalKey == null) {
                                        "<null>"
                                    } else {
                                        "<present>"
                                    }
                                }",
                            )
                            return digitalKey?.let { DigitalKey(it) }
                        }
                    },
                    object : IJustinBleResultAndDiscoverCallbacks {
                        // Only logs; the unlock stays suspended until a result callback.
                        override fun onDeviceFound() {
                            logger.info("ON DEVICE FOUND!")
                        }

                        // Clears the scan flag before resuming, so a new unlock may start even if
                        // this call has already timed out.
                        override fun onFailure(ex: JustinException) {
                            logger.error("JUSTIN BLE FAILURE", ex)
                            isScanning = false
                            if (continuation.isActive) {
                                continuation.resume(StartUnlockingState.Failure(ex))
                            }
                        }

                        override fun onSuccess(justinResult: JustinResult) {
                            logger.info("JUSTIN BLE SUCCESS")
                            isScanning = false
                            if (continuation.isActive) {
                                continuation.resume(StartUnlockingState.Success)
                            }
                        }
                    },
                    UnlockingParams.Builder()
                        .unlockingMode(UnlockingMode.STANDARD_MODE)
                        .technologyVersion(TechnologyVersion.V1)
                        .build(),
                )
            } else {
                continuation.resume(
                    StartUnlockingState.Failure(
                        RuntimeException("Sdk not initialized properly"),
                    ),
                )
            }
        }
    }

    /**
     * Returns true for every pair, so any local credential is matched to any access-control
     * credential.
     */
    override fun isSameCredential(
        localCredential: SeamSchema.InternalCredential,
        acsCredential: ProviderSessionAcsCredential,
    ): Boolean {
        return true
    }

    /**
     * Carries the SDK outcome out of startUnlocking for unlock to map to an InternalUnlockResult.
     */
    private sealed class StartUnlockingState {
        data object Success : StartUnlockingState()
        data class Failure(val exception: Exception) : StartUnlockingState()
    }
}
