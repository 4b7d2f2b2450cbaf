package co.minelor.core.sdkerrors

/**
 * Base sealed class for all Seam SDK errors.
 */
sealed class SeamError : Exception() {
    /**
     * Thrown when an Integration activation is required before attempting the operation.
     */
    class ActivationRequired : SeamError()
    
    /**
     * Thrown when an invalid credential ID is provided.
     */
    class InvalidCredentialId : SeamError()
    
    /**
     * Thrown when an Integration is not found.
     */
    class IntegrationNotFound : SeamError()
    
    /**
     * Thrown when an Integration deactivation is in progress.
     */
    class DeactivationInProgress : SeamError()
    
    /**
     * Thrown when an invalid unlock proximity is provided.
     */
    class InvalidUnlockProximity : SeamError()
    
    /**
     * Thrown when the SDK has already been initialized.
     */
    class AlreadyInitialized : SeamError()
    
    /**
     * Thrown when the SDK has not been initialized but an operation requires initialization.
     */
    class InitializationRequired : SeamError()
    
    /**
     * Thrown when an invalid client session token is provided.
     */
    class InvalidClientSessionToken(
        override val message: String = "Invalid client session token"
    ) : SeamError()
    
    /**
     * Thrown when credential errors occur.
     *
     * @param errors The list of credential errors
     */
    class CredentialErrors(
        val errors: List<SeamCredentialError>
    ) : SeamError()

    /**
     * Thrown when an internet connection is required but not available.
     */
    class InternetConnectionRequired : SeamError()

    /**
     * Thrown when an unknown or unexpected error occurs.
     * This is used as a catch-all for unclassified errors.
     */
    class Unknown : SeamError()
}
