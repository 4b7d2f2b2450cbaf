/*
 * Tracks which networks the system reports as up and reduces that to Available or Unavailable for
 * a callback. startListening registers this object with a bare NetworkRequest, and onAvailable and
 * onLost then edit availableNetworks. stopListening unregisters and empties the set, so a later
 * start begins with no stale entries.
 */
package co.minelor.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import co.minelor.platform.models.NetworkState

internal class NetworkStateHelper(
    private val context: Context,
    private val onInternetStateChange: ((NetworkState) -> Unit)? = null
) : ConnectivityManager.NetworkCallback() {

    /** Networks reported available and not yet lost; the callbacks arrive on one thread. */
    private val availableNetworks = mutableSetOf<Network>()

    private val connManager: ConnectivityManager?
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    fun startListening() {
        // When the connectivity service can't be obtained, listening is skipped silently and no
        // state is ever reported.
        connManager?.let {
            it.registerNetworkCallback(
                NetworkRequest.Builder()
                    .build(),
                this
            )
        }
    }

    fun stopListening() {
        connManager?.unregisterNetworkCallback(this)
        availableNetworks.clear()
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        availableNetworks.add(network)
        // Reported on every arrival, even when another network was already up, so listeners can
        // see Available several times in a row.
        onInternetStateChange?.invoke(NetworkState.Available)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // Losing one network (Wi-Fi) while another (cellular) stays up leaves the device connected.
        availableNetworks.remove(network)
        onInternetStateChange?.invoke(if (availableNetworks.isEmpty()) NetworkState.Unavailable else NetworkState.Available)
    }

}
