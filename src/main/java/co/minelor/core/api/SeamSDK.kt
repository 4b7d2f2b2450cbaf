package co.minelor.core.api

import android.app.Notification
import android.content.Context

import co.minelor.core.events.SeamUnlockEvent
import co.minelor.core.sdkerrors.SeamError

import kotlin.time.Duration

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

/**
 * The private constructor means the instance getter is the only way to get a SeamSDK.
 */
class SeamSDK private constructor() {
    /**
     * All state and behaviour are delegated to this one object. The public flows below are its own
     * flows, so they emit whatever it emits.
     */
    private val internal = SeamSDKInternal()

    val isActivated: StateFlow<Boolean> = internal.isActivated

    /**
     * An observable list of available credentials.
     *
     * This `StateFlow` holds a list of [SeamCredential] objects, representing the available
     * credentials for unlocking doors.
     *
     * Example of usage:
     * ```
     * SeamSDK.instance.credentials.onEach {
     *     Log.i("SDKState", it.toString()) // List<SeamCredential>
     * }.launchIn(scope)
     * ```
     *
     * @see [SeamCredential]
     */
    val credentials: StateFlow<List<SeamCredential>> = internal.credentials

    /**
     * An observable flow of the latest unlock event.
     *
     * This `StateFlow` provides updates on the most recent unlock attempt.
     *
     * Example of usage:
     * ```
     * SeamSDK.instance.unlockStatus.onEach {
     *     Log.i("UnlockStatus", it.toString()) // SeamUnlockEvent
     * }.launchIn(scope)
     * ```
     *
     * @see [SeamUnlockEvent]
     */
    val unlockStatus: StateFlow<SeamUnlockEvent?> = internal.unlockStatus

    /**
     * Set an unlock event listener to be notified whenever an unlock event occurs.
     *
     * @param listener A listener that takes an unlock event as an argument.
     */
    fun setUnlockEventListener(listener: (SeamUnlockEvent) -> Unit) {
        this.internal.setUnlockEventListener(listener)
    }

    /**
     * Set a [Notification] to be used by the SDK.
     *
     * @param notification The notification to display.
     */
    fun setNotification(notification: Notification) {
        this.internal.setNotification(notification)
    }

    /**
     * Set a listener for credential updates.
     *
     * @param listener A listener to be called when the credential list is updated.
     */
    fun setCredentialsListener(listener: (List<SeamCredential>) -> Unit) {
        this.internal.setCredentialsListener(listener)
    }

    /**
     * Retrieve the list of credentials.
     *
     * @return A list of [SeamCredential] objects.
     */
    @Throws(SeamError.InitializationRequired::class)
    fun listCredentials(): List<SeamCredential> = this.internal.listCredentials()

    /**
     * Unlock a door using a credential.
     *
     * @param credentialId The ID of the credential to use for unlocking.
     * @param unlockProximity Optional argument to specify a [UnlockProximity] value.
     * @param timeout Optional argument to set a timeout [Duration].
     * @return A [Job] representing the unlock operation.
     */
    @Throws(
        SeamError.ActivationRequired::class,
        SeamError.CredentialErrors::class,
        SeamError.InitializationRequired::class,
        SeamError.IntegrationNotFound::class,
        SeamError.InvalidCredentialId::class,
        SeamError.InvalidUnlockProximity::class,
        SeamError.Unknown::class
    )
    fun unlock(credentialId: String, unlockProximity: UnlockProximity? = null, timeout: Duration? = null): Job {
        // Null proximity and timeout are passed through unchanged, so the defaults are decided
        // internally.
        return this.internal.unlock(credentialId, unlockProximity, timeout)
    }

    /**
     * Activate the SDK.
     */
    @Throws(SeamError.InitializationRequired::class, SeamError.InternetConnectionRequired::class, SeamError.Unknown::class)
    suspend fun activate() {
        return this.internal.activate()
    }

    /**
     * Deactivate Seam SDK.
     *
     * @param deintegrate Pass true to remove/deintegrate credentials. Default is `false`.
     */
    @Throws(SeamError.DeactivationInProgress::class, SeamError.InitializationRequired::class, SeamError.Unknown::class)
    suspend fun deactivate(deintegrate: Boolean = false) {
        return this.internal.deactivate(deintegrate)
    }

    /**
     * Manually refresh the credential list.
     */
    @Throws(SeamError.DeactivationInProgress::class, SeamError.InitializationRequired::class)
    suspend fun refresh(): List<SeamCredential> {
        return this.internal.refresh()
    }

    companion object {
        /**
         * Required by the unlocked read in the getter; without it a thread could see a stale null
         * or a partly built instance.
         */
        @Volatile
        private var sdkInstance: SeamSDK? = null

        /**
         * Initialize the Seam SDK with a client session token.
         *
         * @param context A [Context].
         * @param clientSessionToken The client session token.
         */
        @Throws(
            SeamError.DeactivationInProgress::class,
            SeamError.InternetConnectionRequired::class,
            SeamError.InvalidClientSessionToken::class,
            SeamError.Unknown::class
        )
        suspend fun initialize(context: Context, clientSessionToken: String) {
            // Goes through the instance getter, so calling initialize first also creates the
            // singleton. Later calls on instance share the same internal state.
            this.instance.internal.initializeSeam(context, clientSessionToken)
        }

        val instance: SeamSDK
            get() {
                // Fast path without the lock. @Volatile guarantees that a non-null instance read
                // here is fully constructed once another thread has published it.
                sdkInstance?.let { return it }
                return synchronized(this) {
                    // Checked again inside the lock, so two threads that both saw null on the fast
                    // path still create only one SeamSDK.
                    sdkInstance ?: SeamSDK().also { sdkInstance = it }
                }
            }
    }
}
