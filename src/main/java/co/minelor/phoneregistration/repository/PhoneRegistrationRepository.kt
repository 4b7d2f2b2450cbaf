/*
 * Wraps the phone registration service so callers pass plain values instead of building the
 * request object themselves.
 */
package co.minelor.phoneregistration.repository

import co.minelor.common.models.SeamResult
import co.minelor.phoneregistration.models.PhoneOS
import co.minelor.phoneregistration.models.SyncPhoneRegistrationRequest
import co.minelor.phoneregistration.models.SyncPhoneRegistrationResponse
import co.minelor.phoneregistration.service.PhoneRegistrationService

class PhoneRegistrationRepository internal constructor(
    private val service: PhoneRegistrationService,
) {
    /**
     * Packs the three arguments into one SyncPhoneRegistrationRequest and hands back the service's
     * SeamResult as is, so any failure it reports reaches the caller unchanged.
     */
    suspend fun syncPhoneRegistrations(
        sdkInstallationId: String,
        providerName: String,
        phoneOS: PhoneOS,
    ): SeamResult<SyncPhoneRegistrationResponse> = service.syncPhoneRegistrations(
        SyncPhoneRegistrationRequest(
            sdkInstallationId = sdkInstallationId,
            providerName = providerName,
            phoneOS = phoneOS,
        ),
    )
}
