/*
 * Ktor type-safe resource naming the get-or-create phone session POST path.
 */
package co.minelor.phonesession.service

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable @Resource("/seam/mobile_sdk/v1/phone_sessions/get_or_create")
class GetOrCreatePhoneSession
