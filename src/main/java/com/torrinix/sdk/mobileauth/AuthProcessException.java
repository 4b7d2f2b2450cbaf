/*
 * Exception that records which authentication step failed and puts that step before its message,
 * e.g. "step=START; timeout". Its error code comes from an AuthLocalException cause, and any other
 * cause, or none, yields GENERIC_UNKNOWN_REASON.
 */
package com.torrinix.sdk.mobileauth;

import com.torrinix.sdk.mobileauth.internal.AuthLocalException;

/**
 * Thrown when the authentication process can not be completed.
 */
public class AuthProcessException extends Exception {
    private final StepCode stepCode;

    public AuthProcessException(StepCode stepCode, String msg) {
        super(msg);
        this.stepCode = stepCode;
    }

    public AuthProcessException(StepCode stepCode, Throwable cause) {
        // Copies the cause's message, which may be null.
        super(cause.getMessage(), cause);
        this.stepCode = stepCode;
    }

    public StepCode getStepCode() {
        return stepCode;
    }

    public ErrorCode getErrorCode() {
        if (getCause() instanceof AuthLocalException) {
            return ((AuthLocalException) getCause()).getErrorCode();
        }
        return ErrorCode.GENERIC_UNKNOWN_REASON;
    }

    @Override
    public String getMessage() {
        return "step=" + stepCode + "; " + super.getMessage();
    }
}
