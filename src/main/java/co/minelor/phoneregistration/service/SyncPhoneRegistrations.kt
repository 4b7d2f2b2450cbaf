/*
 * Type-safe Ktor resource for the phone registration sync path, which PhoneRegistrationService
 * posts to.
 */
package co.minelor.phoneregistration.service

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Resource("/internal/phone/phone_registrations/sync")
@Serializable
internal class SyncPhoneRegistrations
