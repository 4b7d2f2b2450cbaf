package com.torrinix.sdk.mobileauth.process;

/**
 * Establishes the authentication session with the back-end; the result is the authentication
 * URL to open over the cellular network.
 */
public interface StartStep extends Step<StartStep.Input, String> {
    interface Input {
        DeviceDescriptor getDeviceDescriptor();
    }
}
