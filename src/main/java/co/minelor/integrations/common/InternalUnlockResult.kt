/*
 * Models the four outcomes of an unlock attempt, carrying the typed error for failures and the raw
 * exception for unknown outcomes.
 */
package co.minelor.integrations.common

import co.minelor.common.models.SeamInternalError

sealed class InternalUnlockResult {
    object Success : InternalUnlockResult()
    class Failure(val error: SeamInternalError) : InternalUnlockResult()
    class Unknown(val error: Exception) : InternalUnlockResult()
    object Timeout : InternalUnlockResult()
}
