/*
 * Serializable error tagged internal_phone_native_unknown with a fixed "Unknown error" text and an
 * optional cause.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("internal_phone_native_unknown")
internal data class InternalPhoneNativeUnknownError(
  @Transient override val underlyingError: Throwable? = null,
) : SeamInternalError("Unknown error", underlyingError)
