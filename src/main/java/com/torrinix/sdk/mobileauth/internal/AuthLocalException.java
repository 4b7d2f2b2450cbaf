package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.ErrorCode;

/**
 * A failure inside the SDK that carries its error code; AuthProcessException reads the code
 * from a cause of this type.
 */
public class AuthLocalException extends Exception {
    private final ErrorCode errorCode;

    public AuthLocalException(ErrorCode errorCode) {
        this(errorCode, errorCode.name());
    }

    public AuthLocalException(ErrorCode errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
