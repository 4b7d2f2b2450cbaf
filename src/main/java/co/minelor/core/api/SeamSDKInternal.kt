/*
 * Wraps one lazily created Seam and guards its lifecycle. initializeSeam checks the session token,
 * builds or reuses the Seam, and registers listeners. listCredentials, activate, unlock, refresh
 * and deactivate all need that instance, and activate, unlock and deactivate turn non-SeamError
 * failures into SeamError.Unknown. State is published through StateFlows for activation,
 * credentials and the latest unlock event. An AtomicBoolean blocks initialization and refresh
 * while deactivation runs, and the activation timestamps feed analytics when credentials first
 * arrive.
 */
package co.minelor.core.api

import android.app.Notification
import android.content.Context

import co.minelor.analytics.AnalyticsEvent
import co.minelor.analytics.AnalyticsIngestHelper
import co.minelor.analytics.logger.SeamLogger
import co.minelor.core.events.SeamUnlockEvent
import co.minelor.core.sdk.MobileController
import co.minelor.core.sdkerrors.SeamError

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.time.Duration

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class SeamSDKInternal {
    /**
     * Null until initializeSeam runs. deactivate(deintegrate = true) sets it back to null, after
     * which the methods that need it throw InitializationRequired until it is initialized again.
     */
    private var seam: Seam? = null

    private val analyticsIngestHelper = AnalyticsIngestHelper.getInstance()
    /**
     * Stays null until setNotification is called; whatever it holds at call time is passed to
     * every unlock.
     */
    private var unlockWithTapAutomationConfig: MobileController.UnlockWithTapAutomationConfig? =
        null

    /**
     * Shared by deactivate, initializeSeam and refresh: while it is true, the latter two throw
     * DeactivationInProgress.
     */
    private var isDeactivating = AtomicBoolean(false)

    private val _isActivated = MutableStateFlow(false)
    val isActivated: StateFlow<Boolean> = _isActivated.asStateFlow()

    private val _credentials = MutableStateFlow<List<SeamCredential>>(emptyList())
    val credentials: StateFlow<List<SeamCredential>> = _credentials.asStateFlow()
    /**
     * Both listeners default to no-ops and are read as each event arrives, so replacing one takes
     * effect for the next event without re-initializing.
     */
    private var credentialsListener: (List<SeamCredential>) -> Unit = {}
    private var unlockEventListener: (SeamUnlockEvent) -> Unit = {}
    private val logger = SeamLogger("SeamSDK")

    // Track activation start times separately to calculate different metrics
    private var activationStartTimeForCredentials: Long? = null
    private var activationStartTimeForLocalCredentials: Long? = null

    /**
     * Holds the most recent mapped unlock event; null until the first one arrives.
     */
    private val _unlockStatus = MutableStateFlow<SeamUnlockEvent?>(null)
    val unlockStatus: StateFlow<SeamUnlockEvent?> = _unlockStatus.asStateFlow()

    suspend fun initializeSeam(
        context: Context,
        clientSessionToken: String,
    ) {
        if (!isClientSessionTokenValid(clientSessionToken)) {
            analyticsIngestHelper.queueEvent(AnalyticsEvent.InitializeFailed)
            throw SeamError.InvalidClientSessionToken()
        }

        // Checked after token validation, so a bad token during deactivation still reports
        // InvalidClientSessionToken and queues InitializeFailed.
        if (isDeactivating.get()) {
            throw SeamError.DeactivationInProgress()
        }

        // The Seam and its unlock callback are built only once; later calls reuse it and only swap
        // in the new token below.
        if (seam == null) {
            // Events that toSeamUnlockEvent maps to null are dropped. Others update unlockStatus
            // before the listener sees them.
            seam =
                Seam(context, clientSessionToken) { event ->
                    event.toSeamUnlockEvent()?.let { mappedEvent ->
                        _unlockStatus.value = mappedEvent
                        unlockEventListener(mappedEvent)
                    }
                }
        }

        seam?.updateClientSessionToken(clientSessionToken)

        // A SeamError is rethrown as is; other failures are logged and thrown as SeamError.Unknown.
        try {
            seam?.mobileController?.internalInitializer()
        } catch (ex: Exception) {
            analyticsIngestHelper.queueEvent(AnalyticsEvent.InitializeFailed)
            when (ex) {
                is SeamError -> throw ex
                else -> {
                    logger.error("Failed to initialize Seam", ex)
                    throw SeamError.Unknown()
                }
            }
        }

        // Registered only after internalInitializer succeeds and again on every repeat call.
        // Analytics run first, then the caller's listener, and the credentials flow is updated
        // last.
        seam?.mobileController?.setCredentialsListener { credentials ->
            // Send activation events when credentials are received
            sendCredentialsEvents(credentials)

            credentialsListener(credentials)
            _credentials.value = credentials
        }
        analyticsIngestHelper.queueEvent(AnalyticsEvent.InitializeSuccess)
    }

    /**
     * Each timestamp is cleared once its condition is met, so each event is sent once per
     * activate. Example: activate at 1000 ms. A list at 1400 holding one credential with errors
     * sends fetch-completed with 400. A later list at 1900 where that credential has no errors
     * sends local-credentials-obtained with 900.
     */
    private fun sendCredentialsEvents(credentials: List<SeamCredential>) {
        // Now send the appropriate activation events based on what was tracked
        val credentialsTime = activationStartTimeForCredentials
        if (credentialsTime != null) {
            val durationMs = System.currentTimeMillis() - credentialsTime
            if (credentials.isNotEmpty()) {
                activationStartTimeForCredentials = null // Reset tracking
                analyticsIngestHelper.queueEvent(AnalyticsEvent.ActivationFetchCredentialsCompleted(durationMs))
            }
        }

        val localCredentialsTime = activationStartTimeForLocalCredentials
        if (localCredentialsTime != null) {
            val durationMs = System.currentTimeMillis() - localCredentialsTime
            val hasLocalCredentials =
                credentials.any { it.errors.isEmpty() }
            if (credentials.isNotEmpty() && hasLocalCredentials) {
                activationStartTimeForLocalCredentials = null // Reset tracking
                analyticsIngestHelper.queueEvent(AnalyticsEvent.ActivationLocalCredentialsObtained(durationMs))
            }
        }
    }

    fun setUnlockEventListener(listener: (SeamUnlockEvent) -> Unit) {
        unlockEventListener = listener
    }

    fun setNotification(notification: Notification) {
        unlockWithTapAutomationConfig =
            MobileController.UnlockWithTapAutomationConfig(notification = notification)
    }

    fun setCredentialsListener(listener: (List<SeamCredential>) -> Unit) {
        credentialsListener = listener
    }

    /**
     * Queries the controller directly instead of the credentials flow, and needs initialization
     * only, not activation.
     */
    fun listCredentials(): List<SeamCredential> {
        val seam = seam ?: throw SeamError.InitializationRequired()

        return seam.mobileController.listMergedCredentials()
    }

    fun unlock(
        credentialId: String,
        unlockProximity: UnlockProximity?,
        timeout: Duration? = null,
    ): Job {
        val seam = seam ?: throw SeamError.InitializationRequired()

        // True only after a successful activate and until a successful deactivate.
        if (!_isActivated.value) {
            throw SeamError.ActivationRequired()
        }

        // A non-SeamError failure here becomes Unknown without being logged. The Job from
        // unlockWithId is returned, and a null proximity is passed on as null.
        return try {
            seam.mobileController.unlockWithId(
                unlockWithTapAutomationConfig,
                credentialId,
                unlockProximity?.toInternalProximity(),
                timeout,
            )
        } catch (ex: Exception) {
            when (ex) {
                is SeamError -> throw ex
                else -> {
                    throw SeamError.Unknown()
                }
            }
        }
    }

    /**
     * The timestamps start the clocks read by sendCredentialsEvents and are cleared on failure, so
     * a failed attempt reports no duration.
     */
    suspend fun activate() {
        // Start activation tracking
        activationStartTimeForCredentials = System.currentTimeMillis()
        activationStartTimeForLocalCredentials = System.currentTimeMillis()

        val seam = seam ?: throw SeamError.InitializationRequired()
        try {
            seam.mobileController.activate()
            // Stays false if activate fails; a non-SeamError failure is logged and thrown as
            // SeamError.Unknown.
            _isActivated.value = true
        } catch (ex: Exception) {
            // Reset activation tracking on failure
            activationStartTimeForCredentials = null
            activationStartTimeForLocalCredentials = null

            when (ex) {
                is SeamError -> throw ex
                else -> {
                    logger.error("Failed to activate", ex)
                    throw SeamError.Unknown()
                }
            }
        }
    }

    /**
     * With deintegrate = true, the Seam instance is also dropped, so a later initializeSeam builds
     * a new one with a fresh unlock callback. If the controller throws, isActivated keeps its
     * value.
     */
    suspend fun deactivate(deintegrate: Boolean = false) {
        val seam = seam ?: throw SeamError.InitializationRequired()
        // Checked and set in one step, so two calls at once cannot both pass. The finally block
        // clears this flag even when deactivation throws.
        if (!isDeactivating.compareAndSet(false, true)) throw SeamError.DeactivationInProgress()
        try {
            seam.mobileController.deactivate(deintegrate)
            _isActivated.value = false
            if (deintegrate) {
                // this. is needed because the local seam shadows the property.
                this.seam = null
            }
        } catch (ex: Exception) {
            when (ex) {
                is SeamError -> throw ex
                else -> {
                    logger.error("Failed to deactivate", ex)
                    throw SeamError.Unknown()
                }
            }
        } finally {
            isDeactivating.set(false)
        }
    }

    suspend fun refresh(): List<SeamCredential> {
        // Queued before any check, so it is sent even when refresh throws. Controller failures
        // propagate unchanged and skip RefreshSuccess.
        analyticsIngestHelper.queueEvent(AnalyticsEvent.RefreshStarted)

        if (isDeactivating.get()) throw SeamError.DeactivationInProgress()

        val seam = seam ?: throw SeamError.InitializationRequired()
        seam.mobileController.refresh()

        val credentials = seam.mobileController.listMergedCredentials()

        analyticsIngestHelper.queueEvent(AnalyticsEvent.RefreshSuccess(credentials.size))

        return credentials
    }

    /**
     * Only a case-sensitive prefix is checked; anything after CST_PATTERN passes.
     */
    private fun isClientSessionTokenValid(clientSessionToken: String): Boolean = clientSessionToken.startsWith(CST_PATTERN)

    /**
     * False when no Seam exists or its controller is not initialized; never throws.
     */
    internal fun isInitialized(): Boolean = seam?.mobileController?.isInitialized == true

    companion object {
        private const val CST_PATTERN = "seam_cst"
    }
}
