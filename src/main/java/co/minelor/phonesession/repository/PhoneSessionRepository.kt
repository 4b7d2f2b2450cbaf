/*
 * Builds a get-or-create phone session request from an installation ID and phone OS, then passes
 * it to PhoneSessionService and returns that service's SeamResult unchanged.
 */
package co.minelor.phonesession.repository

import co.minelor.common.models.SeamResult
import co.minelor.phoneregistration.models.PhoneOS
import co.minelor.phonesession.models.GetOrCreatePhoneSessionRequest
import co.minelor.phonesession.models.GetOrCreatePhoneSessionResponse
import co.minelor.phonesession.service.PhoneSessionService

class PhoneSessionRepository(val phoneSessionService: PhoneSessionService) {
  suspend fun getOrCreatePhoneSession(
    installationId: String,
    phoneOS: PhoneOS
  ): SeamResult<GetOrCreatePhoneSessionResponse> {
    // No error handling here, because failures already arrive wrapped in the SeamResult.
    return phoneSessionService.getOrCreatePhoneSession(
      body = GetOrCreatePhoneSessionRequest(installationId, phoneOS)
    )
  }
}
