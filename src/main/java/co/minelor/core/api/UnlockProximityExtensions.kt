/*
 * Converts proximity values both ways between UnlockProximity and InternalUnlockProximity,
 * matching constants by name.
 */
package co.minelor.core.api

import co.minelor.common.models.InternalUnlockProximity

internal fun InternalUnlockProximity.toUnlockProximity(): UnlockProximity =
    when (this) {
        InternalUnlockProximity.TOUCH -> UnlockProximity.TOUCH
        InternalUnlockProximity.NEARBY -> UnlockProximity.NEARBY
        InternalUnlockProximity.REMOTE -> UnlockProximity.REMOTE
    }

/**
 * Used by unlock. Each when is exhaustive, so adding a constant to either enum needs a new branch
 * here.
 */
internal fun UnlockProximity.toInternalProximity(): InternalUnlockProximity =
    when (this) {
        UnlockProximity.TOUCH -> InternalUnlockProximity.TOUCH
        UnlockProximity.NEARBY -> InternalUnlockProximity.NEARBY
        UnlockProximity.REMOTE -> InternalUnlockProximity.REMOTE
    }
