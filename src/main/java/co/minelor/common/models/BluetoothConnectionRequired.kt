/*
 * Error with the fixed message "Bluetooth not enabled", serializable under its own type name.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The cause is transient, so it is never encoded and decodes as null.
 */
@Serializable
@SerialName("bluetooth_connection_required")
data class BluetoothConnectionRequired(
    @Transient override val underlyingError: Throwable? = null,
) : SeamInternalError(
    message = "Bluetooth not enabled",
    underlyingError = underlyingError,
)
