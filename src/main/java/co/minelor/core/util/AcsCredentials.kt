/*
 * Converts the internal credential into the public SeamCredential, copying plain fields and
 * passing each unlock proximity and error through its conversion extension.
 */
package co.minelor.core.util

import co.minelor.common.models.InternalSeamCredential
import co.minelor.core.api.SeamCredential
import co.minelor.core.api.toUnlockProximity
import co.minelor.core.sdkerrors.SeamCredentialError
import co.minelor.core.sdkerrors.toCredentialErrors
import kotlinx.datetime.LocalDateTime

// Maps the internal credential model to the public API model, keeping one error per error type
fun InternalSeamCredential.toSeamCredential(): SeamCredential {
    // distinctBy keeps the first error of each class in list order, so two errors of one class
    // with different content collapse to the earlier one.
    return SeamCredential(
        id = id,
        supportedUnlockProximities = supportedUnlockProximities.map { it.toUnlockProximity() },
        name = name,
        location = location,
        expiry = expiry,
        cardNumber = cardNumber,
        code = code,
        errors = errors.toCredentialErrors().distinctBy { it::class },
        isManaged = isManaged,
        providerName = providerName
    )
}
