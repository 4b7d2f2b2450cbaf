/*
 * Immutable value describing one credential: how it can unlock, its display details, its expiry,
 * its provider name and any errors attached to it.
 */
package co.minelor.core.api

import co.minelor.core.sdkerrors.SeamCredentialError
import kotlinx.datetime.LocalDateTime

public data class SeamCredential(
    val id: String?,
    val supportedUnlockProximities: List<UnlockProximity>,
    val name: String,
    val location: String?,
    val expiry: LocalDateTime?,
    val cardNumber: String?,
    val code: String?,
    val errors: List<SeamCredentialError>,
    val isManaged: Boolean = true,
    val providerName: String,
)
