/*
 * Holds one process-wide set of device facts behind a lazily created singleton; callers get it
 * through getInstance and change values only through the synchronized setters, because the
 * property setters are private.
 */
package co.minelor.platform.models

import co.minelor.common.models.IDeviceInfo

/**
 * Implementation of [IDeviceInfo] that stores device specific information.
 */
class DeviceInfo private constructor() :
    IDeviceInfo {

    override var installationId: String = ""
        private set

    override var bluetoothEnabled: Boolean = false
        private set

    override var isOnline: Boolean = false
        private set

    @Synchronized
    fun setIsOnline(isOnline: Boolean) {
        this.isOnline = isOnline
    }

    @Synchronized
    fun setInstallationId(installationId: String) {
        this.installationId = installationId
    }

    @Synchronized
    fun setBluetoothEnabled(bluetoothEnabled: Boolean) {
        this.bluetoothEnabled = bluetoothEnabled
    }

    companion object {

        @Volatile
        private var instance: DeviceInfo? = null

        /**
         * Double-checked locking: the volatile field is read first without a lock, then checked
         * again inside synchronized, so only one instance is ever created.
         */
        fun getInstance(): DeviceInfo =
            instance ?: synchronized(this) {
                instance ?: DeviceInfo().also { instance = it }
            }
    }
}
