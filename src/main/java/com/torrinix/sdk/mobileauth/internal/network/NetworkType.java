/*
 * Network kinds the SDK requests, each tied to the Android transport constant that requests and
 * checks use.
 */
package com.torrinix.sdk.mobileauth.internal.network;

import android.net.NetworkCapabilities;

public enum NetworkType {
    WIFI(NetworkCapabilities.TRANSPORT_WIFI),
    CELLULAR(NetworkCapabilities.TRANSPORT_CELLULAR);

    final int transport;

    NetworkType(int transport) {
        this.transport = transport;
    }
}
