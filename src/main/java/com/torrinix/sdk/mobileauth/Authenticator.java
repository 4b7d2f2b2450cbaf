package com.torrinix.sdk.mobileauth;

import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;

/**
 * Main interface to the Prove SDK.
 * Use @{@link AuthenticatorBuilder} to create an instance.
 */
public interface Authenticator<T> {
    /**
     * Performs authentication process in a synchronous manner on the same calling thread.
     * It consists of 3 steps: 1) Start, 2) Authentication, 3) Finish.
     *
     * Returns authentication result as configured by the Finish step.
     *
     * @param deviceDescriptor Device descriptor to assist the default Start Step with IP address detection over the cellular network
     *
     * @throws AuthProcessException If authentication process could not be completed
     */
    T authenticate(DeviceDescriptor deviceDescriptor) throws AuthProcessException;

    /**
     * An alternative to @{@link Authenticator#authenticate(DeviceDescriptor)} allowing to
     * build the device descriptor automatically.
     */
    T authenticate() throws AuthProcessException;

    /**
     * An alternative to @{@link Authenticator#authenticate(DeviceDescriptor)} to perform separated start step.
     */
    String startStep() throws AuthProcessException;

    /**
     * An alternative to @{@link Authenticator#authenticate(DeviceDescriptor)} to perform separated auth/finish step.
     * Returns finish step result.
     */
    T finishStep(String redirectUrlAfterAuth) throws AuthProcessException;

    /**
     * Check if the authentication is possible to successfully perform on the current device.
     *
     * @throws AuthProcessException If the authentication will immediately fail
     */
    void isAuthenticationPossible() throws AuthProcessException;

    /**
     * Returns the cellular IP address.
     */
    String findMyCellularIp() throws AuthProcessException;

    /**
     * An alternative to @{@link Authenticator#authenticate(DeviceDescriptor)} that performs the authentication
     * starting from the given redirect URI.
     */
    String authenticateWithRedirect(String redirectUri) throws AuthProcessException;
}
