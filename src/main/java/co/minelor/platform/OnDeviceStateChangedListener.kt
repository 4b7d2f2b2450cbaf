/*
 * Receives device state changes from DeviceStateManager, with one method per signal: Bluetooth,
 * network connectivity and app foreground or background state.
 */
package co.minelor.platform

import co.minelor.platform.models.AppFocusState
import co.minelor.platform.models.BluetoothState
import co.minelor.platform.models.NetworkState

interface OnDeviceStateChangedListener {
    fun onBluetoothStateChanged(bluetoothState: BluetoothState)
    fun onNetworkStateChanged(networkState: NetworkState)
    fun onAppFocusStateChanged(appFocusState: AppFocusState)
}
