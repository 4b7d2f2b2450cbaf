/*
 * Gives code in this module access to SeamService; each internal method passes its argument
 * straight to the matching service call and returns that call's result without changes.
 */
package co.minelor.phoneregistration.repository

import co.minelor.phoneregistration.service.SeamService

class SeamRepository internal constructor(val seamService: SeamService) {
    internal suspend fun getHealth() = seamService.getHealth()

    internal suspend fun getClientSessions() = seamService.getClientSessions()

    internal suspend fun getMetricToken(
        installationId: String,
    ) = seamService.getMetricToken(installationId)

    internal suspend fun deactivateDevice(
        sdkInstallationId: String,
    ) = seamService.deactivateDevice(sdkInstallationId)
}
