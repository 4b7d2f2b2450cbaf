/*
 * Sealed set of credential problems, so exhaustive when-expressions must cover all four cases.
 */
package co.minelor.common.models

sealed class InternalSeamCredentialError {
  class Loading : InternalSeamCredentialError()
  /**
   * The only case that carries data: the user action needed to clear it.
   */
  data class UserInteractionRequired(val interaction: InternalSeamRequiredUserInteraction) :
    InternalSeamCredentialError()

  class Expired : InternalSeamCredentialError()
  class Unknown : InternalSeamCredentialError()
}
