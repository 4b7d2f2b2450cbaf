/*
 * Base SDK error; the message is serialized, while the transient underlying cause is skipped.
 */
package co.minelor.common.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
open class SeamInternalError(override val message: String, @Transient open val underlyingError: Throwable? = null) : Throwable(message, underlyingError)
