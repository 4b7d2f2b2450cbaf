/*
 * Reader-session events; only a failed connection carries data, its error message.
 */
package co.minelor.common.models

sealed class SeamInternalEvent {
    object ScanningStarted : SeamInternalEvent()
    object ReaderGrantedAccess : SeamInternalEvent()
    class FailedToConnectReader(val errorMessage: String) : SeamInternalEvent()
    object Timeout : SeamInternalEvent()
}
