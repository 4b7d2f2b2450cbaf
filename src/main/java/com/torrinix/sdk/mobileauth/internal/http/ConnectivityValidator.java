package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.mobileauth.process.HttpClient;

/**
 * Tells whether a client can reach the internet over its network.
 */
public interface ConnectivityValidator {
    ConnectivityValidator NO_VALIDATION = new ConnectivityValidator() {
        @Override
        public boolean isOnline(HttpClient httpClient) {
            return true;
        }
    };

    boolean isOnline(HttpClient httpClient);
}
