package co.minelor.core.sdkerrors

import java.net.URL

/**
 * Types of user interactions that may be required to proceed with credential operations.
 */
sealed class SeamRequiredUserInteraction {
    /**
     * Indicates that the user needs to grant specific permissions.
     *
     * @property permissions List of Android permission constants that need to be granted
     */
    class GrantPermissions(val permissions: List<String>) : SeamRequiredUserInteraction()
    
    /**
     * Indicates that the user needs to enable Internet connectivity.
     */
    class EnableInternet : SeamRequiredUserInteraction()
    
    /**
     * Indicates that the user needs to enable Bluetooth.
     */
    class EnableBluetooth : SeamRequiredUserInteraction()
    
    /**
     * Indicates that the user needs to complete OTP authorization.
     *
     * @property otpUrl URL to use for OTP authorization
     */
    data class CompleteOtpAuthorization(val otpUrl: URL) : SeamRequiredUserInteraction()
}
