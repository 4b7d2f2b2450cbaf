/*
 * Wraps an AuthExecutor so that each public authentication call runs as a task on a cached thread
 * pool, while the caller waits at most timeout milliseconds for it, or without limit when timeout
 * is zero or negative. Each call builds a fresh AuthExecutorContext and hands it to both the task
 * and the waiting code, so a failure or timeout is reported with the step held in that context.
 * Two flags change error handling. reportClientErrorsOnStart lets preauth failures be absorbed,
 * and reportClientErrorsOnFinish turns an AUTHENTICATION-step failure into a vfp string built by
 * ClientError. A device descriptor obtained by findMyCellularIp or startStep is kept and reused by
 * later startStep calls.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.Logger;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.Authenticator;
import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.StepCode;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TimingOutAuthenticator<R> implements Authenticator<R> {
    /**
     * Written from pool threads by findMyCellularIp and startStep; once set, startStep skips its
     * own preauth and reuses this descriptor.
     */
    private DeviceDescriptor modularDeviceDescriptor;

    /**
     * Like Callable; the task bodies passed to submitTimeLimitedTask implement it.
     */
    private interface ContextCallable<T> {
        T call() throws Exception;
    }

    protected final Logger logger = LoggerFactory.getLogger("timing-out-authenticator");

    /**
     * Milliseconds; zero or negative means the caller waits until the task ends.
     */
    private final int timeout;

    /**
     * Grows a thread for each concurrent task and reuses idle ones; giving up the wait does not
     * stop the submitted task.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private final AuthExecutor<R> authExecutor;
    private final boolean reportClientErrorsOnStart;
    private final boolean reportClientErrorsOnFinish;

    private final DeviceDescriptorEncoder deviceDescriptorEncoder;

    private final HttpClientProvider httpClientProvider;

    public TimingOutAuthenticator(
            AuthExecutor<R> authExecutor,
            int timeout,
            boolean reportClientErrorsOnStart,
            boolean reportClientErrorsOnFinish, DeviceDescriptorEncoder deviceDescriptorEncoder,
            HttpClientProvider httpClientProvider
            ) {

        this.authExecutor = authExecutor;
        this.timeout = timeout;
        this.reportClientErrorsOnStart = reportClientErrorsOnStart;
        this.reportClientErrorsOnFinish = reportClientErrorsOnFinish;

        this.deviceDescriptorEncoder = deviceDescriptorEncoder;

        this.httpClientProvider = httpClientProvider;
    }

    /**
     * Runs the task on the pool and blocks the caller for its result, mapping every failure to
     * AuthProcessException at the context's current step. For example, an IOException thrown while
     * the context is at AUTHENTICATION becomes AuthProcessException(AUTHENTICATION, IOException),
     * while an AuthProcessException from the task is rethrown unchanged.
     */
    private <T> T submitTimeLimitedTask(final ContextCallable<T> callable, AuthExecutorContext context) throws AuthProcessException {
        Future<T> future = executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return callable.call();
            }
        });
        try {
            if (timeout > 0) {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } else {
                return future.get();
            }
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof AuthProcessException) {
                throw (AuthProcessException) cause;
            } else {
                throw new AuthProcessException(context.getCurrentStep(), cause);
            }
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
            throw new AuthProcessException(context.getCurrentStep(), interrupted);
        } catch (TimeoutException e) {
            // Recorded on the context, which the still-running task also holds, before the timeout
            // error is thrown.
            context.setTimedOut(true);
            throw new AuthProcessException(context.getCurrentStep(),
                    new AuthLocalException(ErrorCode.GENERIC_TIMEOUT));
        }
    }

    @Override
    public void isAuthenticationPossible() throws AuthProcessException {
        final AuthExecutorContext context = new AuthExecutorContext();
        submitTimeLimitedTask(new ContextCallable<R>() {
            @Override
            public R call() throws Exception {
                try {
                    authExecutor.isAuthenticationPossible(context);
                } catch (Exception e) {
                    // With reportClientErrorsOnStart set, any exception from the check is
                    // swallowed and the method returns normally.
                    if ( ! reportClientErrorsOnStart) {
                        throw e;
                    } // else the error is ignored
                }
                return null;
            }
        }, context);
    }

    @Override
    public R authenticate() throws AuthProcessException {
        return authenticate(null);
    }

    @Override
    public R authenticate(DeviceDescriptor deviceDescriptor) throws AuthProcessException {
        final AuthExecutorContext context = new AuthExecutorContext();
        // Final copy so the anonymous task can read the argument.
        final DeviceDescriptor providedDeviceDescriptor = deviceDescriptor;

        String vfp;

        try {
            vfp = submitTimeLimitedTask(new ContextCallable<String>() {
                @Override
                public String call() throws Exception {
                    DeviceDescriptor deviceDescriptor = providedDeviceDescriptor;
                    HttpClient httpClient;
                    try {
                        // Preauth may replace the descriptor and supplies the HttpClient used for
                        // authentication.
                        final AuthExecutor.PreAuthResult result = authExecutor.preauth(
                                deviceDescriptor, context);
                        deviceDescriptor = result.getDeviceDescriptor();
                        httpClient = result.getHttpClient();
                    } catch (Exception e) {
                        if (!reportClientErrorsOnStart) {
                            throw e;
                        }
                        // When the error is absorbed and no descriptor was given, a fallback from
                        // DeviceDescriptor.mno("") carries the error, and authenticate then
                        // receives a null HttpClient.
                        if (deviceDescriptor == null) {
                            deviceDescriptor = DeviceDescriptor.mno("");
                        }
                        deviceDescriptor = deviceDescriptor.withError(e);
                        httpClient = null;
                    }

                    // Encoding runs on both the success and the absorbed-error paths, just before
                    // authentication.
                    deviceDescriptor = deviceDescriptorEncoder.encode(deviceDescriptor);

                    return authExecutor.authenticate(context, deviceDescriptor, httpClient);
                }
            }, context);
        } catch (AuthProcessException e) {
            // Only failures whose step is AUTHENTICATION are converted, including a timeout that
            // hits while the context is at that step; the resulting vfp still goes to finish
            // below.
            if (reportClientErrorsOnFinish && (e.getStepCode() == StepCode.AUTHENTICATION)) {
                vfp = ClientError.formatVfp(e, context);
            } else {
                throw e;
            }
        }
        // Runs on the calling thread outside the time limit, with either the real vfp or the one
        // built from the error.
        return authExecutor.finish(context, vfp);
    }

    @Override
    public String findMyCellularIp() throws AuthProcessException {
        final AuthExecutorContext context = new AuthExecutorContext();
        return submitTimeLimitedTask(new ContextCallable<String>() {
            @Override
            public String call() throws Exception {
                logger.d("findMyCellularIp", "");
                try {
                    final AuthExecutor.PreAuthResult result = authExecutor.preauth(null, context);
                    // Cached so a later startStep can skip preauth.
                    modularDeviceDescriptor = result.getDeviceDescriptor();
                    // A descriptor without an IP yields an empty string, the same value returned
                    // when a preauth failure is absorbed.
                    return modularDeviceDescriptor.getIp() != null ? modularDeviceDescriptor.getIp() : "";
                } catch (Exception e) {
                    if (!reportClientErrorsOnStart) {
                        throw e;
                    }
                }
                return "";
            }
        }, context);
    }


    @Override
    public String authenticateWithRedirect(final String authUrl) throws AuthProcessException {
        final AuthExecutorContext context = new AuthExecutorContext();

        try {
            return submitTimeLimitedTask(new ContextCallable<String>() {
                @Override
                public String call() throws Exception {
                    logger.d("authenticateWithRedirect() redirect: " + authUrl);
                    // A fresh client is created for each redirect call.
                    final HttpClient httpClient = httpClientProvider.create(false);
                    return authExecutor.authenticateWithRedirect(context, authUrl, httpClient);
                }
            }, context);
        } catch (AuthProcessException e) {
            // Same AUTHENTICATION-step conversion as in authenticate, but the error vfp is
            // returned directly with no finish call.
            if (reportClientErrorsOnFinish && (e.getStepCode() == StepCode.AUTHENTICATION)) {
                return ClientError.formatVfp(e, context);
            } else {
                throw e;
            }
        }
    }


    @Override
    public String startStep() throws AuthProcessException {
        final AuthExecutorContext context = new AuthExecutorContext();

        return submitTimeLimitedTask(new ContextCallable<String>() {
            @Override
            public String call() throws Exception {
                logger.d("startStep()");
                // Preauth runs only when no descriptor has been cached by an earlier
                // findMyCellularIp or startStep.
                if (modularDeviceDescriptor == null) {
                    final AuthExecutor.PreAuthResult result = authExecutor.preauth(null, context);
                    modularDeviceDescriptor = result.getDeviceDescriptor();
                }

                final HttpClient httpClient = httpClientProvider.create(false);
                return authExecutor.start(context, modularDeviceDescriptor, httpClient);
            }
        }, context);
    }

    @Override
    public R finishStep(final String vfp) throws AuthProcessException {
        final AuthExecutorContext context = new AuthExecutorContext();

        // Unlike authenticate, no error conversion happens here: every failure of finish reaches
        // the caller as AuthProcessException.
        return submitTimeLimitedTask(new ContextCallable<R>() {
            @Override
            public R call() throws Exception {
                logger.d("finishStep()");
                httpClientProvider.create(false);
                return authExecutor.finish(context, vfp);
            }
        }, context);
    }

}
