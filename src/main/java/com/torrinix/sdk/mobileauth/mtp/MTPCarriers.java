package com.torrinix.sdk.mobileauth.mtp;

/**
 * Carriers that accept a carrier token (MTP). The value is the name used in the token's "mno"
 * claim.
 */
public enum MTPCarriers {
    ATT("ATT"),
    TMO("TMO"),
    VZW("VZW");

    private final String val;

    MTPCarriers(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
