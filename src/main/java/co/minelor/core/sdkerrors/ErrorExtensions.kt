package co.minelor.core.sdkerrors

import co.minelor.common.models.InternalSeamCredentialError
import co.minelor.common.models.InternalSeamRequiredUserInteraction

/**
 * Converts an InternalSeamCredentialError to a public SeamCredentialError
 *
 * @return The corresponding public SeamCredentialError
 */
fun InternalSeamCredentialError.toCredentialError(): SeamCredentialError {
    // Without an else branch this when must cover every subtype, so a new internal error fails
    // compilation until it is mapped here.
    return when (this) {
        is InternalSeamCredentialError.UserInteractionRequired -> 
            SeamCredentialError.UserInteractionRequired(interaction.toSeamRequiredUserInteraction())
        is InternalSeamCredentialError.Loading -> SeamCredentialError.Loading()
        is InternalSeamCredentialError.Expired -> SeamCredentialError.Expired()
        is InternalSeamCredentialError.Unknown -> SeamCredentialError.Unknown()
    }
}

/**
 * Converts a list of InternalSeamCredentialError objects to a list of public SeamCredentialError objects
 *
 * @return A list of public SeamCredentialError objects
 */
fun List<InternalSeamCredentialError>.toCredentialErrors(): List<SeamCredentialError> {
    // Keeps order and size; an empty list maps to an empty list.
    return map { it.toCredentialError() }
}

/**
 * Converts an InternalSeamRequiredUserInteraction to a public SeamRequiredUserInteraction
 *
 * @return The corresponding public SeamRequiredUserInteraction
 */
fun InternalSeamRequiredUserInteraction.toSeamRequiredUserInteraction(): SeamRequiredUserInteraction {
    // Permissions and otpUrl are handed over unchanged; the other cases carry no data.
    return when (this) {
        is InternalSeamRequiredUserInteraction.GrantPermissions -> 
            SeamRequiredUserInteraction.GrantPermissions(permissions)
        is InternalSeamRequiredUserInteraction.EnableInternet -> 
            SeamRequiredUserInteraction.EnableInternet()
        is InternalSeamRequiredUserInteraction.EnableBluetooth -> 
            SeamRequiredUserInteraction.EnableBluetooth()
        is InternalSeamRequiredUserInteraction.CompleteOtpAuthorization -> 
            SeamRequiredUserInteraction.CompleteOtpAuthorization(otpUrl)
    }
}
