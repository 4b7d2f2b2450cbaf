/*
 * Watches the system broadcast for Bluetooth adapter state changes and forwards each one as a
 * two-valued BluetoothState. startListening registers the receiver, onReceive maps the raw state,
 * and stopListening removes the receiver again.
 */
package co.minelor.platform

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import co.minelor.platform.models.BluetoothState
import com.fullstory.FS

internal class BluetoothStateHelper(
    val context: Context,
    val onBluetoothStateChange: ((BluetoothState) -> Unit)?
) {

    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR).let {
                        // Transitional states are folded into their target: TURNING_ON counts as
                        // Enabled and TURNING_OFF as Disabled, so one switch-off usually reports
                        // Disabled twice. A missing extra reads as ERROR and also maps to
                        // Disabled.
                        when (it) {
                            BluetoothAdapter.STATE_ON -> BluetoothState.Enabled
                            BluetoothAdapter.STATE_OFF -> BluetoothState.Disabled
                            BluetoothAdapter.STATE_TURNING_ON -> BluetoothState.Enabled
                            BluetoothAdapter.STATE_TURNING_OFF -> BluetoothState.Disabled
                            else -> BluetoothState.Disabled
                        }
                    }
                onBluetoothStateChange?.invoke(state)
            }
        }
    }

    fun startListening() {
        context.registerReceiver(
            bluetoothReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    fun stopListening() {
        try {
            context.unregisterReceiver(bluetoothReceiver)
        } catch (e: IllegalArgumentException) {
            FS.log_w("BluetoothStateHelper", "Receiver already unregistered, skipping unregister: ${e.message}")
        }
    }

}
