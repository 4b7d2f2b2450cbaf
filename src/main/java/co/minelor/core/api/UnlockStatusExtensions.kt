/*
 * Converts each internal reader event into the matching public unlock event, with no else branch;
 * only a failed reader connection carries data, passing its error message through as the
 * ReaderError message.
 */
package co.minelor.core.api

import co.minelor.common.models.SeamInternalEvent
import co.minelor.core.events.SeamUnlockEvent

internal fun SeamInternalEvent.toSeamUnlockEvent(): SeamUnlockEvent =
    when (this) {
        is SeamInternalEvent.ReaderGrantedAccess -> SeamUnlockEvent.AccessGranted()
        is SeamInternalEvent.FailedToConnectReader -> SeamUnlockEvent.ReaderError(this.errorMessage)
        is SeamInternalEvent.ScanningStarted -> SeamUnlockEvent.ScanningStarted()
        is SeamInternalEvent.Timeout -> SeamUnlockEvent.Timeout()
    }
