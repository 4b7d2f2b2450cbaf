/*
 * Sealed set of actions a user must take, some carrying permission names or an OTP URL.
 */
package co.minelor.common.models

import java.net.URL

sealed class InternalSeamRequiredUserInteraction {
  class GrantPermissions(val permissions: List<String>) : InternalSeamRequiredUserInteraction()
  class EnableBluetooth : InternalSeamRequiredUserInteraction()
  class EnableInternet : InternalSeamRequiredUserInteraction()
  /**
   * Data class, so two instances with equal URLs compare equal, unlike the plain-class cases.
   */
  data class CompleteOtpAuthorization(val otpUrl: URL) : InternalSeamRequiredUserInteraction()
}
