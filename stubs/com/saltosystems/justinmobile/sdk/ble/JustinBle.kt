/*
 * Stand-in for Salto's JustinMobile BLE SDK (a lock device): a lock in range that, when unlocking starts, reports
 * itself found, asks the app's key retriever for the digital key, and opens when it is handed one.
 * The lock's installation id is the system property `justin.lock.installationId` (unset: none).
 */
package com.saltosystems.justinmobile.sdk.ble

import android.content.Context
import com.saltosystems.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.saltosystems.justinmobile.sdk.common.UnlockingParams
import com.saltosystems.justinmobile.sdk.exceptions.JustinException
import com.saltosystems.justinmobile.sdk.model.DigitalKey
import com.saltosystems.justinmobile.sdk.model.JustinResult

interface IJustinBleDigitalKeyRetriever {
    fun retrieve(digitalKeyRetrieveParams: DigitalKeyRetrieveParams): DigitalKey?
}

interface IJustinBleResultAndDiscoverCallbacks {
    fun onDeviceFound()
    fun onSuccess(justinResult: JustinResult)
    fun onFailure(ex: JustinException)
}

class JustinBle private constructor() {
    fun startUnlocking(
        keyRetriever: IJustinBleDigitalKeyRetriever,
        callbacks: IJustinBleResultAndDiscoverCallbacks,
        unlockingParams: UnlockingParams,
    ) {
        Thread {
            callbacks.onDeviceFound()
            val installationId = System.getProperty("justin.lock.installationId")
            val key = keyRetriever.retrieve(DigitalKeyRetrieveParams(installationId))
            if (key == null || key.data.isEmpty()) {
                callbacks.onFailure(JustinException("No digital key for the lock"))
            } else {
                callbacks.onSuccess(JustinResult(unlockingParams.unlockingMode.name))
            }
        }.start()
    }

    companion object {
        private val instance = JustinBle()

        @JvmStatic
        fun getInstance(context: Context): JustinBle = instance
    }
}
