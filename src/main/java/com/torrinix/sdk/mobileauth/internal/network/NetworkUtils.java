/*
 * Wraps ConnectivityManager to obtain a network of a given transport. It files a network request,
 * then uses a matching network that is already connected or waits for the request to deliver one.
 * The result is a NetworkHandler that owns the request until it is released. It also reads the
 * airplane-mode setting.
 */
package com.torrinix.sdk.mobileauth.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.provider.Settings;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkUtils {
    private final Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    public boolean isAirplaneMode() {
        // The global setting is nonzero when airplane mode is on; 0 is used when it is unset.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Requests a network of the given type and waits up to timeoutMillis for it. A network of
     * that type that is already up is used at once. Returns null when none became available; the
     * request is then withdrawn.
     */
    public NetworkHandler waitForAvailableNetwork(NetworkType type, int timeoutMillis) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final AtomicReference<Network> available = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // compareAndSet keeps the first network reported if onAvailable fires more than
                // once.
                available.compareAndSet(null, network);
                latch.countDown();
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(type.transport)
                .build();
        // The request is filed even when a matching network is already up, because the handler's
        // release unregisters this callback and the request keeps the network up.
        cm.requestNetwork(request, callback);

        // Only the transport is matched here, and the first such network is used without waiting.
        Network network = findConnected(cm, type);
        if (network == null) {
            try {
                // The await result is not checked; the reference is read either way, so a network
                // delivered right after the timeout still counts. An interrupt restores the flag
                // and falls through.
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            network = available.get();
        }
        if (network == null) {
            cm.unregisterNetworkCallback(callback);
            return null;
        }
        return new NetworkHandler(cm, network, callback);
    }

    private static Network findConnected(ConnectivityManager cm, NetworkType type) {
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(type.transport)) {
                return network;
            }
        }
        return null;
    }
}
