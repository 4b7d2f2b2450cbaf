/*
 * Closed set of four unlock outcomes; only ReaderError carries data, its message.
 */
package co.minelor.core.events

sealed class SeamUnlockEvent {
    class ScanningStarted : SeamUnlockEvent()

    class AccessGranted : SeamUnlockEvent()

    class Timeout : SeamUnlockEvent()

    class ReaderError(val message: String) : SeamUnlockEvent()
}
