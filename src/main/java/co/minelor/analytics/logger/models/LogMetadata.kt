/*
 * Optional context for a log entry, where every field may be null.
 */
package co.minelor.analytics.logger.models

import co.minelor.common.models.IDeviceInfo

data class LogMetadata(
    var deviceInfo: IDeviceInfo? = null,
    var phoneRegistrationId: String? = null,
    var installationId: String? = null,
    var providerNames: Set<String>? = null,
)
