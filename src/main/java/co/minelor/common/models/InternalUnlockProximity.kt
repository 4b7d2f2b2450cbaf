/*
 * The ways a credential can be used to unlock, listed per credential.
 */
package co.minelor.common.models

enum class InternalUnlockProximity {
  TOUCH,
  NEARBY,
  REMOTE,
}
