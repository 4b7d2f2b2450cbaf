package co.minelor.core.sdkerrors

/**
 * Public credential error types for credential operations.
 */
sealed class SeamCredentialError : SeamError() {
    /**
     * Indicates that a user interaction is required to proceed.
     *
     * @property interaction The specific user interaction required
     */
    data class UserInteractionRequired(val interaction: SeamRequiredUserInteraction) : SeamCredentialError()
    
    /**
     * Indicates that credential operation is in loading state.
     */
    class Loading : SeamCredentialError()
    
    /**
     * Indicates that credential has expired.
     */
    class Expired : SeamCredentialError()
    
    /**
     * Indicates an unknown credential error occurred.
     */
    class Unknown : SeamCredentialError()
}
