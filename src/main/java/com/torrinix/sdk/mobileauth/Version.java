package com.torrinix.sdk.mobileauth;

/**
 * SDK version
 */
public final class Version {

    /**
     * SDK human-readable version
     */
    public static final String NAME = "3.0.0";

    /**
     * SDK integer-based version code
     */
    public static final int CODE = 30000;

    /**
     * Holds constants only; the private constructor prevents instantiation.
     */
    private Version() {
    }
}
