/*
 * Authentication steps, each with a fixed integer code, from 0x10 up to 0x60 by 0x10.
 */
package com.torrinix.sdk.mobileauth;

public enum StepCode {
    PRE_CHECK(0x10),
    DEVICE_DESCRIPTOR(0x20),
    START(0x30),
    AUTHENTICATION(0x40),
    FINISH(0x50),
    MTP(0x60);

    private final int code;

    StepCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
