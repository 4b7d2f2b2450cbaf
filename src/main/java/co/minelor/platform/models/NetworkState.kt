package co.minelor.platform.models

/**
 * Network connectivity state of the device.
 */
sealed class NetworkState {
    /**
     * The device has no network connectivity.
     */
    data object Unavailable : NetworkState()

    /**
     * The device has network connectivity.
     */
    data object Available : NetworkState()
}
