package com.torrinix.sdk.mobileauth.process;

/**
 * Hands the vfp to the back-end; the result is the result of the whole authentication.
 */
public interface FinishStep<R> extends Step<FinishStep.Input, R> {
    interface Input {
        String getVfp();
    }
}
