/*
 * Serializable error whose permission list is both serialized and put into the message, so
 * listOf("a", "b") gives "Missing required Android permissions: [a, b]"; the transient cause is
 * not serialized.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable @SerialName("missing_required_android_permissions")
data class MissingRequiredAndroidPermissions internal constructor(
  val androidPermissions: List<String>,
  @Transient override val underlyingError: Throwable? = null
) : SeamInternalError("Missing required Android permissions: $androidPermissions", underlyingError)
