/*
 * Creates HTTP clients bound to a network found through NetworkUtils. It fails at once in airplane
 * mode, waits up to the network timeout for a network of the configured type, wraps it in a
 * socket-based or Android client with the connection timeout as default, and can probe
 * connectivity before returning. A failure after the network is obtained releases the network
 * handler before the exception propagates.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.Timeouts;
import com.torrinix.sdk.mobileauth.internal.http.AdaptiveHttpClient;
import com.torrinix.sdk.mobileauth.internal.http.AndroidHttpClient;
import com.torrinix.sdk.mobileauth.internal.http.ConnectivityValidator;
import com.torrinix.sdk.mobileauth.internal.network.NetworkHandler;
import com.torrinix.sdk.mobileauth.internal.network.NetworkType;
import com.torrinix.sdk.mobileauth.internal.network.NetworkUtils;
import com.torrinix.sdk.mobileauth.process.HttpClient;

public class DefaultHttpClientProvider implements HttpClientProvider {

    private final NetworkUtils networkUtils;
    private final NetworkType networkType;
    private final Timeouts timeouts;
    private final boolean socketBasedImplementation;
    private final ConnectivityValidator connectivityValidator;

    public DefaultHttpClientProvider(
            boolean socketBasedImplementation,
            NetworkUtils networkUtils,
            NetworkType networkType,
            Timeouts timeouts,
            ConnectivityValidator connectivityValidator
    ) {
        this.networkUtils = networkUtils;
        this.networkType = networkType;
        this.timeouts = timeouts;
        this.socketBasedImplementation = socketBasedImplementation;
        this.connectivityValidator = connectivityValidator;
    }

    @Override
    public HttpClient create(boolean verifyConnectivity) throws AuthLocalException {
        NetworkHandler networkHandler = findNetwork();

        try {
            // socketBasedImplementation chooses AdaptiveHttpClient over AndroidHttpClient; both
            // are built on the same network handler.
            HttpClient httpClient = socketBasedImplementation
                    ? new AdaptiveHttpClient(networkHandler)
                    : new AndroidHttpClient(networkHandler);
            // Set before validation, so the timeout is already on the client that is handed to the
            // validator.
            httpClient.setDefaultTimeout(timeouts.getConnection());

            if (verifyConnectivity) {
                validateConnectivity(httpClient);
            }

            return httpClient;
        } catch (AuthLocalException | RuntimeException e) {
            networkHandler.release();
            throw e;
        }
    }

    private NetworkHandler findNetwork() throws AuthLocalException {
        if (networkUtils.isAirplaneMode()) {
            throw new AuthLocalException(ErrorCode.PRE_CHECK_AIRPLANE_MODE_ENABLED);
        }

        NetworkHandler networkHandler = networkUtils.waitForAvailableNetwork(
            networkType,
            timeouts.getNetwork()
        );

        // A null handler means no network of the requested type appeared within the wait, which is
        // reported as no cellular radio.
        if (networkHandler == null) {
            throw new AuthLocalException(ErrorCode.PRE_CHECK_NO_CELLULAR_RADIO);
        }

        return networkHandler;
    }

    private void validateConnectivity(HttpClient httpClient) throws AuthLocalException {
        if (!connectivityValidator.isOnline(httpClient)) {
            throw new AuthLocalException(ErrorCode.PRE_CHECK_NO_CELLULAR_CONNECTION);
        }
    }
}
