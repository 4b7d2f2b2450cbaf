package com.torrinix.sdk.mobileauth.internal.network;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * A network obtained through a network request. The request keeps the network up (e.g. cellular
 * data while WIFI is on) until release().
 */
public class NetworkHandler {
    private final ConnectivityManager connectivityManager;
    private final Network network;
    private final ConnectivityManager.NetworkCallback callback;
    private boolean released;

    NetworkHandler(ConnectivityManager connectivityManager, Network network, ConnectivityManager.NetworkCallback callback) {
        this.connectivityManager = connectivityManager;
        this.network = network;
        this.callback = callback;
    }

    public Network getNetwork() {
        return network;
    }

    /**
     * Ends the network request; a second call does nothing.
     */
    public synchronized void release() {
        if (!released) {
            released = true;
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }
}
