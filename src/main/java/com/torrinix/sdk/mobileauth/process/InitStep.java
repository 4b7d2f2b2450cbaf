package com.torrinix.sdk.mobileauth.process;

/**
 * Pre-check: yields the HTTP client bound to the authentication network.
 */
public interface InitStep extends Step<InitStep.Input, HttpClient> {
    interface Input {
        /**
         * A client kept from an earlier run, or null.
         */
        HttpClient getCachedHttpClient();
    }
}
