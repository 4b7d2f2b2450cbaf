/*
 * Serializable error with the fixed message "Internet connection required"; its transient cause is
 * not serialized and comes back null after decoding.
 */
package co.minelor.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable @SerialName("internet_connection_required")
data class InternetConnectionRequired(
  @Transient override val underlyingError: Throwable? = null
) : SeamInternalError("Internet connection required", underlyingError)
