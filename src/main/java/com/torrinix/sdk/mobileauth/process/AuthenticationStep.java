package com.torrinix.sdk.mobileauth.process;

/**
 * Opens the authentication URL over the cellular network; the result is the vfp.
 */
public interface AuthenticationStep extends Step<AuthenticationStep.Input, String> {
    interface Input {
        HttpClient getCellularHttpClient();

        String getAuthUrl();
    }
}
