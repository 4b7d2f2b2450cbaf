/*
 * Supplies the init step's HTTP client, returning the cached one when the input offers it and
 * otherwise creating one with connectivity verification turned on.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.HttpClient;
import com.torrinix.sdk.mobileauth.process.InitStep;

public class DefaultInitStep implements InitStep {
    private final HttpClientProvider httpClientProvider;

    public DefaultInitStep(HttpClientProvider httpClientProvider) {
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public AsyncResult<HttpClient> execute(Input input, AuthenticationContext context) {
        try {
            HttpClient httpClient = input.getCachedHttpClient();

            // A cached client is returned as is, without a new connectivity check.
            if (httpClient != null) {
                return AsyncResult.completed(httpClient);
            } else {
                return AsyncResult.completed(httpClientProvider.create(true));
            }
        } catch (AuthLocalException e) {
            // Creation failures are placed inside the completed result rather than thrown to the
            // caller of execute.
            return AsyncResult.completedExceptionally(e);
        }
    }
}
