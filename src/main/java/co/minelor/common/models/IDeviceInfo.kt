/*
 * Read-only view of a device's online state, installation id and Bluetooth state.
 */
package co.minelor.common.models

@JvmDefaultWithoutCompatibility
interface IDeviceInfo {
    val isOnline: Boolean
    val installationId: InstallationId
    val bluetoothEnabled: Boolean
}
