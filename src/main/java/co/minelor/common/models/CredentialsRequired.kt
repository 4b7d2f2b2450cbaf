/*
 * Error with the fixed message "No credential found for device", serializable under its own type
 * name.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The cause is transient, so it is never encoded and decodes as null.
 */
@Serializable
@SerialName("credentials_required")
data class CredentialsRequired(
    @Transient override val underlyingError: Throwable? = null,
) : SeamInternalError(
    message = "No credential found for device",
    underlyingError = underlyingError,
)
