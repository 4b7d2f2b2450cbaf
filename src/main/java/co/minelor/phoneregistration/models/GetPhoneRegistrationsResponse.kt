/*
 * Holds decoded phones; both the list and its entries may be null.
 */
package co.minelor.phoneregistration.models

import kotlinx.serialization.Serializable

@Serializable
data class GetPhoneRegistrationsResponse (
    val phones: List<Phone?>?
)
