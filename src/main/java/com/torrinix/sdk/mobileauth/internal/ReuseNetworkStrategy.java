package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.process.HttpClient;

/**
 * Decides how long the client of one run (and the network it holds) is kept for the next run.
 */
public interface ReuseNetworkStrategy {
    /**
     * The kept client, handed over to the caller, or null.
     */
    HttpClient getHttpClient();

    void afterAuthenticationPossible(HttpClient httpClient);

    void afterPreCheckStep(HttpClient httpClient);

    void onAuthenticationSuccess();

    void onAuthenticationFailure(AuthProcessException exc);
}
