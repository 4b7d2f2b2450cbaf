package co.minelor.api

import co.minelor.api.models.DeactivateDeviceResponse
import co.minelor.api.models.HealthResponse
import co.minelor.api.models.SeamApiClientSessionResponse
import co.minelor.api.models.SeamMetricToken
import co.minelor.api.models.SeamMetricTokenResponse
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamResult
import co.minelor.common.models.SeamSuccess
import co.minelor.phoneregistration.models.PhoneOS
import co.minelor.phoneregistration.models.SyncPhoneRegistrationResponse
import co.minelor.phoneregistration.repository.PhoneRegistrationRepository
import co.minelor.phoneregistration.repository.SeamRepository
import co.minelor.phoneregistration.service.PhoneRegistrationService
import co.minelor.phoneregistration.service.SeamService
import co.minelor.phonesession.models.GetOrCreatePhoneSessionResponse
import co.minelor.phonesession.repository.PhoneSessionRepository
import co.minelor.phonesession.service.PhoneSessionService
import io.ktor.client.HttpClient

/**
 * Main entry point for the Seam Android SDK.
 *
 * Internally constructs the full service/repository chain from a single [HttpClient].
 * The [getInstance] method throws until [initialize] is called.
 *
 * ```kotlin
 * SeamApi.initialize(httpClient)
 * val api = SeamApi.getInstance()
 * ```
 */
public class SeamApi private constructor(httpClient: HttpClient) {

    /**
     * All three services share the one HttpClient given to initialize, so its configuration
     * applies to every request.
     */
    private val phoneRegistrationService = PhoneRegistrationService(httpClient)
    private val phoneSessionService = PhoneSessionService(httpClient)
    private val seamService = SeamService(httpClient)
    /**
     * Services must be declared above the repositories. Kotlin runs property initializers in
     * order, so a repository declared first would receive an uninitialized service.
     */
    private val phoneRegistrationRepository = PhoneRegistrationRepository(phoneRegistrationService)
    private val phoneSessionRepository = PhoneSessionRepository(phoneSessionService)
    private val seamRepository = SeamRepository(seamService)

    /** Returns the `ok` flag reported by the Seam backend health check. */
    public suspend fun health(): SeamResult<Boolean> =
        when (val res = seamRepository.getHealth()) {
            is SeamSuccess -> SeamSuccess(res.data.ok)
            is SeamFailure -> res.transmute()
        }

    /** Fetches the client sessions. */
    public suspend fun getClientSessions(): SeamResult<SeamApiClientSessionResponse> =
        seamRepository.getClientSessions()

    /**
     * Fetches the metric token for the given installation from the Seam backend.
     * Internal to the SDK — not exposed to host apps.
     */
    internal suspend fun getMetricToken(installationId: String): SeamResult<SeamMetricToken> =
        when (val res = seamRepository.getMetricToken(installationId)) {
            is SeamSuccess -> SeamSuccess(res.data.metricsToken)
            is SeamFailure -> res.transmute()
        }

    /** Deactivates the device for the given installation. */
    public suspend fun deactivateDevice(sdkInstallationId: String): SeamResult<Boolean> =
        when (val res = seamRepository.deactivateDevice(sdkInstallationId)) {
            is SeamSuccess -> SeamSuccess(res.data.ok)
            is SeamFailure -> res.transmute()
        }

    /** Syncs phone registrations for the given installation and provider name. */
    public suspend fun syncPhoneRegistrations(
        installationId: String,
        providerName: String,
    ): SeamResult<SyncPhoneRegistrationResponse> =
        phoneRegistrationRepository.syncPhoneRegistrations(
            installationId,
            providerName,
            PhoneOS.ANDROID,
        )

    /** Creates or fetches the active phone session for the given installation. */
    public suspend fun getOrCreatePhoneSession(
        installationId: String,
    ): SeamResult<GetOrCreatePhoneSessionResponse> =
        phoneSessionRepository.getOrCreatePhoneSession(
            installationId,
            PhoneOS.ANDROID,
        )

    /**
     * Holds one process-wide instance. getInstance throws IllegalStateException until initialize
     * has run at least once.
     */
    public companion object {
        private var instance: SeamApi? = null

        /** Returns the initialized [SeamApi]. Throws if [initialize] has not been called. */
        public fun getInstance(): SeamApi =
            instance ?: throw IllegalStateException("SeamApi is not initialized. Call initialize() first.")

        /** Initializes the SDK with a pre-configured [HttpClient]. */
        public fun initialize(httpClient: HttpClient) {
            // Each call builds a new service and repository chain and replaces the held instance.
            // Calling it again does not update existing references, which keep using the previous
            // client.
            instance = SeamApi(httpClient)
        }
    }
}
