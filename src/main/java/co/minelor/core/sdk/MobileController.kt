package co.minelor.core.sdk

import android.app.Notification
import android.content.Context
import android.os.Build
import co.minelor.analytics.AnalyticsEvent
import co.minelor.analytics.AnalyticsIngestHelper
import co.minelor.analytics.logger.SeamLogger
import co.minelor.api.SeamApi
import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalUnlockProximity
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamInternalEvent
import co.minelor.common.models.SeamSuccess
import co.minelor.common.utils.SettingsStorage
import co.minelor.core.api.SeamCredential
import co.minelor.core.sdkerrors.SeamCredentialError
import co.minelor.core.sdkerrors.SeamError
import co.minelor.core.sdkerrors.SeamRequiredUserInteraction
import co.minelor.core.sdkerrors.toCredentialErrors
import co.minelor.core.util.PermissionHandlerActivity
import co.minelor.integrations.common.InternalUnlockResult
import co.minelor.integrations.common.SeamIntegration
import co.minelor.logger.SeamLoggerIngestHelper
import co.minelor.platform.AppPermissionsHelper
import co.minelor.platform.DeviceStateManager
import co.minelor.platform.OnDeviceStateChangedListener
import co.minelor.platform.ServerHealthStateHelper
import co.minelor.platform.models.AppFocusState
import co.minelor.platform.models.BluetoothState
import co.minelor.platform.models.NetworkState
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// MobileController is the main interface for the Seam SDK. It manages all SDK operations including
// device registration, credential management, and unlock operations. It handles both online and
// offline functionality.
class MobileController private constructor(
    // The Android application context required for SDK operations
    internal val androidContext: Context,
    // A hook to manage the background coroutine scope to execute SDK operations. It allows to pass
    // in a custom coroutine scope to control the lifecycle of SDK operations from the outside.
    internal val backgroundScope: CoroutineScope,
    // A hook to propagate all SDK events to the outside
    internal val eventHandler: (event: SeamInternalEvent) -> Unit
) : OnDeviceStateChangedListener {

    companion object {
        /**
         * Also used as the health check's initial interval.
         */
        private val POLL_RATE = 20.toDuration(DurationUnit.SECONDS)
        private val LOG_INGEST_RATE = 5.toDuration(DurationUnit.SECONDS)
        private val ANALYTICS_INGEST_RATE = 30.toDuration(DurationUnit.SECONDS)
        private val CREDENTIALS_UPDATE_RATE = 5.toDuration(DurationUnit.SECONDS)
        private const val INITIAL_FAST_DELAY_ATTEMPTS = 10

        /**
         * SupervisorJob keeps one failing child, such as an unlock, from cancelling the refresh
         * and credential loops.
         */
        operator fun invoke(
            androidContext: Context,
            backgroundScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            eventHandler: (SeamInternalEvent) -> Unit = {}
        ) = MobileController(androidContext, backgroundScope, eventHandler)
    }

    private val logger = SeamLogger("MobileController")
    private var refreshJob: Job? = null
    private var credentialsJob: Job? = null
    private var credentialsListenerJob: Job? = null

    /**
     * Starts as an idle Job so deactivate can cancel it without a null check. Each unlockWithId
     * call replaces it with the newest unlock.
     */
    private var unlockJob: Job = Job() // Unlock is running in foreground and can be cancelled

    // Whether the MobileController is activated and the main interaction methods are usable
    private var isActivated = false

    internal var isInitialized = false
    internal var isNewClientSessionToken = false
    private var lostRequiredPermissions = false
    private var fastRefreshDelayAttempts = INITIAL_FAST_DELAY_ATTEMPTS

    private val deviceStateManager = DeviceStateManager(androidContext, this)
    private val serverHealthStateHelper = ServerHealthStateHelper(
        pollRate = POLL_RATE.inWholeMilliseconds,
        onServerHealthUpdate = deviceStateManager::setServerHealthState
    )
    private val appPermissionsHelper = AppPermissionsHelper(androidContext)

    /**
     * Each access builds a new SettingsStorage. clientSessionHelper and storedCstHash each hold
     * their own instance.
     */
    private val settingsStorage: SettingsStorage
        get() = SettingsStorage(androidContext)
    private val clientSessionHelper = SeamClientSessionHelper(deviceStateManager.deviceInfo, settingsStorage)

    private var storedCstHash by settingsStorage.cstHashStorage

    private var registeredIntegrations: Map<String, SeamIntegration> = emptyMap()

    // Internal helpers
    internal val seamLoggerIngestHelper = SeamLoggerIngestHelper(
        deviceStateManager.deviceInfo.installationId,
        LOG_INGEST_RATE.inWholeMilliseconds
    )

    internal val analyticsIngestHelper = AnalyticsIngestHelper.getInstance() // only one instance allowed

    internal val seamIntegrationsHelper = SeamIntegrationsHelper(
        deviceStateManager.deviceInfo,
        androidContext
    )

    internal val userIdentityHelper = UserIdentityHelper(
        deviceStateManager.deviceInfo,
        androidContext
    )

    internal val credentialsHelper = CredentialsHelper(seamIntegrationsHelper)

    internal val providerRegistrationHelper: ProviderRegistrationHelper = ProviderRegistrationHelper(deviceStateManager)

    internal val refreshHelper = RefreshHelper(
        seamIntegrationsHelper,
        providerRegistrationHelper
    )

    internal fun setCredentialsListener(listener: (List<SeamCredential>) -> Unit) {
        credentialsHelper.credentialsListener = listener
    }

    internal fun checkClientSessionTokenChanged(oldCstHash: String?, newCstHash: String?) {
        // Only a change from one stored hash to a different one counts as new. The first token
        // ever stored (old hash null) never triggers the cleanup in internalInitializer. The
        // stored hash is overwritten on every call, even when it is unchanged.
        isNewClientSessionToken = if (oldCstHash == null) {
            false // If oldCstHash is null, we can assume it is the first time we update a CST, so we dont want to clean up
        } else {
            oldCstHash != newCstHash
        }
        storedCstHash = newCstHash
    }

    // This method is responsible for initializing the MobileController Compenents
    internal suspend fun internalInitializer() {
        logger.info("Initializing MobileController")
        // A changed token is handled before the isInitialized early return, so setup runs again
        // even when already initialized. deactivate also resets isInitialized to false.
        if (isNewClientSessionToken) {
            logger.info("Clearing offlinestorage on initialization")
            // Only stops jobs and resets flags. Providers stay registered and the server is not
            // contacted.
            deactivate(deintegrate = false)
            seamIntegrationsHelper.clearOfflineStorage()
            seamIntegrationsHelper.clearCache()
            userIdentityHelper.clearOfflineStorage()
            clientSessionHelper.clearCstExpiry()
            isNewClientSessionToken = false // after resetting we can reset the flag
        } else {
            if (isInitialized) {
                return // If already initialized, we can return early
            }
        }

        deviceStateManager.start() // This is needed to start collecting device state changes

        serverHealthStateHelper.startHealthCheck() // This is needed to update the server health state once the SDK is initialized

        seamLoggerIngestHelper.apply {
            setDeviceInfoToMetadata(deviceStateManager.deviceInfo) // This is needed to provide the device info to the logger ingest helper
            startLoggerIngest() // Start the log ingestion loop
        }

        logger.info("The available integrations are: ${getSeamAvailableIntegrations()}")

        userIdentityHelper.initialize() // This is needed to get the caller information

        // Device state, health checks and log ingestion are already running when this throws.
        // isInitialized stays false, so the next call repeats the whole sequence.
        if (!clientSessionHelper.isCstValid()) { // Checks the validity of the CST
            throw SeamError.InvalidClientSessionToken()
        }

        isInitialized = true

        val userIdentity = userIdentityHelper.getUserIdentity()
        userIdentity?.let {
            analyticsIngestHelper.setWorkspaceId(it.workspaceId)
            analyticsIngestHelper.setUserId(it.userIdentityId)
            analyticsIngestHelper.identifyGroup("workspace", it.workspaceId)
        }

        logger.debug("Initialization completed for user ${userIdentity?.userIdentityId}")

        analyticsIngestHelper.setDeviceContext(
            deviceModel = Build.MODEL,
            locale = Locale.getDefault().language
        )
        analyticsIngestHelper.setDeviceInfo(deviceStateManager.deviceInfo)
        analyticsIngestHelper.startBatchIngest(pollRate = ANALYTICS_INGEST_RATE)

        analyticsIngestHelper.queueEvent(
            AnalyticsEvent.InitializeSuccess
        )
    }

    suspend fun activate() {
        analyticsIngestHelper.queueEvent(AnalyticsEvent.ActivationStart)

        if (deviceStateManager.deviceInfo.isOnline) {
            internalActivate()
            analyticsIngestHelper.queueEvent(AnalyticsEvent.Activated)
            return
        }

        // Offline activation needs cached integration data. Without it, activation fails with
        // InternetConnectionRequired.
        seamIntegrationsHelper.syncOnlineOffline()
        if (seamIntegrationsHelper.hasCachedData()) {
            updateCredentials() // This is needed to update the credentials of the integrations in offline mode on activation.
            internalActivate()
            analyticsIngestHelper.queueEvent(AnalyticsEvent.Activated)
        } else {
            throw SeamError.InternetConnectionRequired()
        }
    }

    private fun internalActivate() {
        try {
            // Cancelling first keeps repeated activate calls and foreground resumes from running
            // duplicate loops.
            refreshJob?.cancel() // previous refreshJob can happen if not deactivated
            credentialsJob?.cancel() // previous credentialsJob can happen if not deactivated
            credentialsListenerJob?.cancel() // previous credentialsListenerJob can happen if not deactivated
        } catch (e: Exception) {
            logger.error("Error cancelling jobs", e)
        }

        refreshJob = backgroundScope.launch {
            try {
                while (isActive) {
                    // refresh chooses the next delay. Before initialization, or when a refresh
                    // throws, it is SLOW_REFRESH_DELAY, so the loop keeps polling slowly instead of
                    // ending.
                    val delay = try {
                        refresh()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        logger.error("Error in refresh job", e)
                        RefreshHelper.SLOW_REFRESH_DELAY
                    }
                    delay(delay)
                }
            } catch (e: CancellationException) {
                logger.info("Refresh job cancelled")
                throw e
            }
        }

        credentialsJob = backgroundScope.launch {
            try {
                while (isActive) {
                    updateCredentials()
                    delay(CREDENTIALS_UPDATE_RATE)
                }
            } catch (e: CancellationException) {
                logger.info("Credentials job cancelled")
                throw e
            } catch (e: Exception) {
                logger.error("Error in credentials job", e)
            }
        }

        credentialsListenerJob = backgroundScope.launch {
            try {
                // collect only returns when the job is cancelled, so this job lives as long as the
                // activation.
                seamIntegrationsHelper.onSyncOnlineOffline.collect {
                    updateCredentials() // This is needed on change in offline mode as the credentials can change after syncing online offline
                }
            } catch (e: CancellationException) {
                logger.info("Credentials job cancelled")
                throw e
            } catch (e: Exception) {
                logger.error("Error in credentials job", e)
            }
        }
        // Kept true through background moves, so onMovedToForeground can relaunch the loops.
        isActivated = true
    }

    // This method is responsible for refreshing the SDK state by syncing with the server, activating providers, updating permissions and loggers
    // It is called periodically to maintain the state of the SDK
    internal suspend fun refresh(): Duration {
        if (!isInitialized) return RefreshHelper.SLOW_REFRESH_DELAY

        seamIntegrationsHelper.syncOnlineOffline() // This is needed to sync online_offline mode of the integrations

        registeredIntegrations = seamIntegrationsHelper.registeredIntegrations // This is needed to get the updated registered integrations

        logger.debug("providing credentials for ${registeredIntegrations.values.map { it.providerName }}")

        // Reads registeredIntegrations, so it must run after the assignment above.
        checkRequiredPermissions() // This is needed to update the required permissions for the SDK

        val providerNames = registeredIntegrations.values.map { it.providerName.serialName }.toSet()
        seamLoggerIngestHelper.setProviderNames(providerNames) // This is needed to update the provider names in the logger ingest
        analyticsIngestHelper.setProviderNames(providerNames)

        // Takes the last key in the map's iteration order, or null when nothing is registered.
        val phoneRegistrationId = registeredIntegrations.keys.lastOrNull() // This is needed to update the phone registration id into the logger metadata
        seamLoggerIngestHelper.setPhoneRegistrationIdToMetadata(phoneRegistrationId)
        analyticsIngestHelper.setPhoneRegistrationId(phoneRegistrationId)

        return refreshHelper.refresh(registeredIntegrations)
    }

    private suspend fun checkRequiredPermissions() {
        val requiredPermissions = listRequiredAndroidPermissions()
        if (requiredPermissions.isEmpty()) {
            if (lostRequiredPermissions) {
                lostRequiredPermissions = false
                updateCredentials() // This is needed to update the credentials of the integrations when the permissions state changes from lost to granted
            }
            return
        }

        // Returns the permissions still not granted after the request.
        val newNonGrantedPermissions = PermissionHandlerActivity.requestPermissions(androidContext, requiredPermissions)
        val userId = userIdentityHelper.getUserIdentity()?.userIdentityId
        if (newNonGrantedPermissions.isNotEmpty()) {
            logger.debug("Permissions not granted: $newNonGrantedPermissions for user $userId")
        }

        // Once set, the lost flag is cleared only when no permission is missing. Credentials are
        // re-evaluated on every refresh while any permission is missing.
        if (!lostRequiredPermissions && newNonGrantedPermissions.isNotEmpty()) {
            lostRequiredPermissions = true // Changes the permissions state to lost as some permissions are not granted
        }
        updateCredentials() // This is needed to update the credentials of the integrations when the permissions state changes from granted to lost
    }

    private suspend fun unlockIntegration(
        integration: SeamIntegration,
        unlockWithTapAutomation: UnlockWithTapAutomationConfig?,
        credentialId: String,
        unlockProximity: InternalUnlockProximity?,
        timeout: Duration? = null
    ): InternalUnlockResult {
        val integrationCredentialId = credentialsHelper.getIntegrationCredentialId(credentialId)

        return integration.unlock(
            notification = unlockWithTapAutomation?.notification,
            credentialId = integrationCredentialId,
            unlockProximity = unlockProximity,
            timeout = timeout
        )
    }

    private fun checkUnlockErrors(credentialId: String): List<SeamCredentialError> {
        // An unknown id throws instead of being returned as a credential error.
        if (listMergedCredentials().none { it.id == credentialId }) {
            throw SeamError.InvalidCredentialId()
        }

        // Each missing permission becomes its own error holding a one-element list.
        val globalErrors = listRequiredAndroidPermissions().map {
            SeamCredentialError.UserInteractionRequired(
                SeamRequiredUserInteraction.GrantPermissions(
                    listOf(it)
                )
            )
        }

        val integration = seamIntegrationsHelper.getIntegrationByCredentialId(credentialId)
        val integrationErrors: List<InternalSeamCredentialError> =
            integration?.checkIntegrationUnlockErrors() ?: emptyList()
        val credentialErrors = integrationErrors.toCredentialErrors()

        // Integration errors come first, then permission errors.
        return credentialErrors + globalErrors
    }

    fun unlockWithId(
        unlockWithTapAutomation: UnlockWithTapAutomationConfig?,
        credentialId: String,
        internalUnlockProximity: InternalUnlockProximity?,
        timeout: Duration? = null
    ): Job {
        // Wall-clock start for analytics. For example, a start at 1000 and a success at 3500 give
        // a resolveTimeMs of 2500.
        val startTime = System.currentTimeMillis() // needed for analytics

        // --- Analytics: capture unlock start ---
        analyticsIngestHelper.queueEvent(AnalyticsEvent.UnlockStarted)

        // --- Validate credential ---
        val errors = checkUnlockErrors(credentialId)
        // All validation failures throw synchronously, before any job is launched. Callers only
        // get a Job once validation has passed.
        if (errors.isNotEmpty()) {
            analyticsIngestHelper.queueEvent(
                AnalyticsEvent.UnlockFailed(
                    durationMs = System.currentTimeMillis() - startTime
                )
            )
            throw SeamError.CredentialErrors(errors)
        }

        val integration = seamIntegrationsHelper.getIntegrationByCredentialId(credentialId)
        if (integration == null) {
            analyticsIngestHelper.queueEvent(
                AnalyticsEvent.UnlockFailed(
                    durationMs = System.currentTimeMillis() - startTime
                )
            )
            throw SeamError.IntegrationNotFound()
        }

        // --- Resolve proximity & start scanning ---
        val proximity = getIntegrationProximity(integration, internalUnlockProximity)
        eventHandler(SeamInternalEvent.ScanningStarted)

        // --- Launch unlock work ---
        unlockJob = backgroundScope.launch {
            val result = unlockIntegration(
                integration = integration,
                unlockWithTapAutomation = unlockWithTapAutomation,
                credentialId = credentialId,
                unlockProximity = proximity,
                timeout = timeout
            )

            // Scanning is stopped here only for non-success results. A success leaves scanning to
            // the integration.
            if (result !is InternalUnlockResult.Success) {
                integration.stopForegroundScanning()
            }

            handleUnlockResult(startTime, result)
        }

        // --- Cancellation logging ---
        unlockJob.invokeOnCompletion { throwable ->
            when (throwable) {
                is CancellationException -> {
                    integration.stopForegroundScanning()
                    logger.info("Unlock job cancelled")
                }
                null -> Unit // Normal completion
                else -> logger.error("Unlock job failed with exception", throwable)
            }
        }

        // --- Return unlockJob to the caller to cancel the unlock operation(e.g., upon screen navigation) ---
        return unlockJob
    }

    /**
     * A null request falls back to the first proximity the integration offers. A non-null request
     * must be one of them. If the integration offers none, this always throws.
     */
    private fun getIntegrationProximity(
        integration: SeamIntegration,
        internalUnlockProximity: InternalUnlockProximity?
    ): InternalUnlockProximity {
        val availableProximities = integration.getAvailableProximities()
        val proximity = internalUnlockProximity ?: availableProximities.firstOrNull()
        if (proximity == null || !availableProximities.contains(proximity)) {
            throw SeamError.InvalidUnlockProximity()
        }
        return proximity
    }

    private fun handleUnlockResult(
        unlockStartTime: Long,
        internalUnlockResult: InternalUnlockResult
    ) {
        when (internalUnlockResult) {
            is InternalUnlockResult.Success -> {
                val resolveTimeMs = System.currentTimeMillis() - unlockStartTime
                analyticsIngestHelper.queueEvent(
                    AnalyticsEvent.UnlockSucceeded(
                        durationMs = resolveTimeMs
                    )
                )

                eventHandler(SeamInternalEvent.ReaderGrantedAccess)
                // 500 ms vibration as feedback for granted access.
                deviceStateManager.vibrate(500L)
            }

            is InternalUnlockResult.Failure -> {
                val resolveTimeMs = System.currentTimeMillis() - unlockStartTime
                analyticsIngestHelper.queueEvent(
                    AnalyticsEvent.UnlockFailed(
                        durationMs = resolveTimeMs
                    )
                )
                // Prefers the cause's message, falling back to the error's own message.
                val message =
                    internalUnlockResult.error.cause?.message ?: internalUnlockResult.error.message
                eventHandler(SeamInternalEvent.FailedToConnectReader(message))
            }

            is InternalUnlockResult.Timeout -> {
                val resolveTimeMs = System.currentTimeMillis() - unlockStartTime

                analyticsIngestHelper.queueEvent(
                    AnalyticsEvent.UnlockTimedOut(
                        durationMs = resolveTimeMs
                    )
                )

                eventHandler(SeamInternalEvent.Timeout)
            }

            is InternalUnlockResult.Unknown -> {
                logger.error("Unknown unlock result", internalUnlockResult.error)
            }
        }
    }

    fun listMergedCredentials(): List<SeamCredential> = credentialsHelper.listMergedCredentials()

    fun updateCredentials() = credentialsHelper.updateCredentials()

    // Stops all jobs. With deintegrate set, it also unregisters the integrations and the providers
    // from the server and deactivates the device on the server.
    suspend fun deactivate(deintegrate: Boolean = false) {
        refreshJob?.cancel() // cancel the job so that we can reactivate the SDK later
        refreshJob = null
        credentialsJob?.cancel()
        credentialsJob = null
        credentialsListenerJob?.cancel()
        credentialsListenerJob = null
        unlockJob.cancel()
        isActivated = false
        isInitialized = false
        // Without deintegrate, only the jobs and flags are reset. Registrations, storage and the
        // server device stay untouched.
        if (!deintegrate) {
            return
        }

        // Reads the integrations from the helper, not the field, and unregisters providers before
        // deinit tears the helpers down and clears the field.
        val registeredIntegrations = seamIntegrationsHelper.registeredIntegrations
        providerRegistrationHelper.unregisterAllProviders(registeredIntegrations)

        deinit()

        // A server failure is only logged; local deactivation has already completed.
        when (val result = SeamApi.getInstance().deactivateDevice(deviceStateManager.deviceInfo.installationId)) {
            is SeamSuccess -> Unit
            is SeamFailure -> logger.error("Failed to deactivate device on server", result.error)
        }
    }

    /**
     * Empty until refresh has filled registeredIntegrations, so before the first refresh no
     * permission is reported missing.
     */
    fun listRequiredAndroidPermissions(): List<String> = listOfRequiredPermissions()
        .distinct()
        .filter { !appPermissionsHelper.hasPermission(it) }

    private fun listOfRequiredPermissions(): List<String> =
        registeredIntegrations.values.flatMap { it.listRequiredPermissionsForUnlockWithTap() }

    /**
     * Several steps are launched on backgroundScope and not awaited, so they may finish after this
     * returns.
     */
    private fun deinit() {
        isNewClientSessionToken = false

        backgroundScope.launch { deviceStateManager.stop() } // This is needed to stop collecting device state changes

        backgroundScope.launch { analyticsIngestHelper.stopBatchIngest() } // This is needed to stop the ingest loop

        seamLoggerIngestHelper.stopLoggerIngest()
        serverHealthStateHelper.stopHealthCheck()

        seamIntegrationsHelper.deInitialize()
        backgroundScope.launch { seamIntegrationsHelper.clearOfflineStorage() }
        clientSessionHelper.clearCstExpiry()
        registeredIntegrations = emptyMap()
        lostRequiredPermissions = false
        fastRefreshDelayAttempts = INITIAL_FAST_DELAY_ATTEMPTS
    }

    data class UnlockWithTapAutomationConfig(val notification: Notification? = null)

    ///////////////////////////////////////////////////////////////
    // Device state change listener
    ///////////////////////////////////////////////////////////////

    private fun onMovedToBackground() {
        /**
         * unlockJob is not cancelled here, so an unlock in progress continues in the background.
         */
        refreshJob?.cancel()
        refreshJob = null
        credentialsJob?.cancel()
        credentialsJob = null
        credentialsListenerJob?.cancel()
        credentialsListenerJob = null
        if (isInitialized) {
            serverHealthStateHelper.stopHealthCheck()
        }
    }

    private fun onMovedToForeground() {
        if (isInitialized) {
            serverHealthStateHelper.startHealthCheck()
        }
        if (isActivated) {
            internalActivate()
        }
    }

    /**
     * Starts false, so a first Foreground event does nothing. The handlers only run on an actual
     * transition.
     */
    private var appMovedToBackground = false

    override fun onBluetoothStateChanged(bluetoothState: BluetoothState) =
        updateCredentials() // This is needed to update the credentials of the integrations as the credentials depend on the state of the bluetooth

    override fun onNetworkStateChanged(networkState: NetworkState) {
        // Network changes before initialization are ignored.
        if (isInitialized) {
            backgroundScope.launch {
                seamIntegrationsHelper.syncOnlineOffline()
                userIdentityHelper.syncOnlineOffline()
                updateCredentials()
            }
        }
    }

    override fun onAppFocusStateChanged(appFocusState: AppFocusState) {
        when (appFocusState) {
            AppFocusState.Background -> {
                if (!appMovedToBackground) {
                    onMovedToBackground()
                }
                appMovedToBackground = true
                logger.info("App moved to background")
            }

            AppFocusState.Foreground -> {
                if (appMovedToBackground) {
                    onMovedToForeground()
                }
                appMovedToBackground = false
                logger.info("App moved to foreground")
            }
        }
    }
}
