/*
 * Holds one credential's display and access data, with its unlock proximities and any errors
 * blocking use.
 */
package co.minelor.common.models

import kotlinx.datetime.LocalDateTime

data class InternalSeamCredential(
  val id: String?,
  val supportedUnlockProximities: List<InternalUnlockProximity>,
  val internalCredentialId: String,
  val name: String,
  val location: String?,
  val expiry: LocalDateTime?,
  val cardNumber: String?,
  val code: String?,
  val errors: List<InternalSeamCredentialError>,
  val isManaged: Boolean = true,
  val providerName: String,
)
