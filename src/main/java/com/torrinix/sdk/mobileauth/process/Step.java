package com.torrinix.sdk.mobileauth.process;

import com.torrinix.sdk.core.AsyncResult;

/**
 * One step of the authentication process. A failure is returned as an exceptionally completed
 * result rather than thrown.
 */
public interface Step<I, O> {
    AsyncResult<O> execute(I input, AuthenticationContext context);
}
