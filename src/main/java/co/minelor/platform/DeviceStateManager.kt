/*
 * Gathers Bluetooth, network and app-focus signals into one listener and keeps a DeviceInfo record
 * current. Each helper's callback first notifies the listener, then, for Bluetooth and network,
 * updates deviceInfoInternal. start and stop drive the helpers in the same order. The online flag
 * combines connectivity with a server health value set from outside.
 */
package co.minelor.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Vibrator
import co.minelor.common.models.IDeviceInfo
import co.minelor.platform.models.BluetoothState
import co.minelor.platform.models.DeviceInfo
import co.minelor.platform.models.NetworkState

class DeviceStateManager(
    val context: Context,
    onDeviceStateChangedListener: OnDeviceStateChangedListener,
) {

    /**
     * Starts Healthy, so until told otherwise the online flag depends only on connectivity.
     */
    private var currentServerHealthState: ServerHealthState = ServerHealthState.Healthy

    private val platformDataHelper: PlatformDataHelper = PlatformDataHelper(context)

    private val appFocusStateHelper = AppFocusStateHelper { appFocusState ->
        onDeviceStateChangedListener.onAppFocusStateChanged(appFocusState)
    }

    private val bluetoothStateHelper: BluetoothStateHelper =
        BluetoothStateHelper(context) { bluetoothState ->
            onDeviceStateChangedListener.onBluetoothStateChanged(bluetoothState)
            // Reads deviceInfoInternal though it is declared below. This works because the lambda
            // runs only on a broadcast after start, after construction is done.
            deviceInfoInternal.setBluetoothEnabled(bluetoothState is BluetoothState.Enabled)
        }

    val deviceInfo: IDeviceInfo get() = deviceInfoInternal
    /**
     * Property initializers run top to bottom, so platformDataHelper must stay declared above this
     * block or installationId would be read before it is assigned. The initial online value
     * ignores server health.
     */
    private val deviceInfoInternal: DeviceInfo =
        DeviceInfo.getInstance().apply {
            setIsOnline(isInternetAvailable())
            setBluetoothEnabled(isBluetoothEnabled())
            setInstallationId(platformDataHelper.installationId)
        }

    private val networkStateHelper: NetworkStateHelper =
        NetworkStateHelper(context) { networkState ->
            onDeviceStateChangedListener.onNetworkStateChanged(networkState)
            updateDeviceIsOnline(networkState)
        }

    private fun isBluetoothEnabled(): Boolean {
        val bluetoothAdapter = getBluetooth()
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    private fun getBluetooth(): android.bluetooth.BluetoothAdapter? {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager
        return bluetoothManager?.adapter
    }

    private fun updateDeviceIsOnline(currentNetworkState: NetworkState) {
        deviceInfoInternal.setIsOnline(
            currentNetworkState is NetworkState.Available && currentServerHealthState is ServerHealthState.Healthy)
    }

    fun setServerHealthState(serverHealthState: ServerHealthState) {
        currentServerHealthState = serverHealthState
        // Connectivity is queried fresh here because this class keeps no copy of the latest
        // NetworkState from the callbacks.
        updateDeviceIsOnline(
            if (isInternetAvailable()) NetworkState.Available else NetworkState.Unavailable
        )
    }

    suspend fun start() {
        bluetoothStateHelper.startListening()
        networkStateHelper.startListening()
        appFocusStateHelper.startListening()
    }

    suspend fun stop() {
        bluetoothStateHelper.stopListening()
        networkStateHelper.stopListening()
        appFocusStateHelper.stopListening()
    }

    fun vibrate(milliseconds: Long) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.vibrate(milliseconds)
    }

    fun isInternetAvailable(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // With no active network, or no capabilities for it, the ?. chain yields null, and null ==
        // true is false.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

}
