package co.minelor.platform.models

/**
 * Bluetooth state of the device.
 */
sealed class BluetoothState {
    /**
     * Bluetooth is disabled on the device.
     */
    data object Disabled : BluetoothState()

    /**
     * Bluetooth is enabled on the device.
     */
    data object Enabled : BluetoothState()

}
