package com.torrinix.sdk.mobileauth;

/**
 * Codes are grouped like StepCode: the high nibble names the step the error belongs to (0x00
 * for errors of any step). Use getCode, not ordinal(), for the numeric value.
 */
public enum ErrorCode {
    GENERIC_UNKNOWN_REASON(0x01),
    GENERIC_TIMEOUT(0x02),

    PRE_CHECK_AIRPLANE_MODE_ENABLED(0x11),
    PRE_CHECK_NO_CELLULAR_RADIO(0x12),
    PRE_CHECK_NO_CELLULAR_CONNECTION(0x13),

    AUTH_MALFORMED_INPUT_DATA(0x41),
    AUTH_BAD_CREDENTIALS(0x42),
    AUTH_VFP_KEY_EXPIRED(0x43),
    AUTH_INVALID_RESPONSE(0x44),
    AUTH_TOO_MANY_REDIRECTS(0x45);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
