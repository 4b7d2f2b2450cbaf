/*
 * Drives the mobile authentication flow as a sequence of injected steps, each run through
 * executeStep. That method checks the shared AuthExecutorContext for a timeout, records the
 * current step, blocks on the step's asynchronous result and wraps any failure in an
 * AuthProcessException tagged with the step code. Data moves between the public calls: preauth
 * yields the HTTP client and device descriptor that authenticate or start take,
 * authenticateWithRedirect takes an auth URL directly in place of running the start step, and the
 * resulting vfp is passed to finish to produce the typed result. The ReuseNetworkStrategy is told
 * about each pre-checked client and about failure or success, and its getHttpClient supplies the
 * cached client that preauth's init step may reuse.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.Logger;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.AuthConfig;
import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.StepCode;
import com.torrinix.sdk.mobileauth.mtp.MTPStep;
import com.torrinix.sdk.mobileauth.process.AuthenticationStep;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;
import com.torrinix.sdk.mobileauth.process.FinishStep;
import com.torrinix.sdk.mobileauth.process.HttpClient;
import com.torrinix.sdk.mobileauth.process.InitStep;
import com.torrinix.sdk.mobileauth.process.StartStep;
import com.torrinix.sdk.mobileauth.process.Step;

import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * R is the result type produced by the finish step and returned from finish.
 */
public final class AuthExecutor <R> {
    private final static Logger logger = LoggerFactory.getLogger("auth");

    private final AuthConfig authConfig;
    private final ReuseNetworkStrategy reuseNetworkStrategy;

    private final InitStep initStep;
    private final DeviceDescriptorStep deviceDescriptorStep;
    private final StartStep startStep;
    private final AuthenticationStep authenticationStep;
    private final FinishStep<R> finishStep;

    public AuthExecutor(
        AuthConfig authConfig,
        ReuseNetworkStrategy reuseNetworkStrategy,
        InitStep initStep,
        DeviceDescriptorStep deviceDescriptorStep,
        StartStep startStep,
        AuthenticationStep authenticationStep,
        FinishStep<R> finishStep
    ) {
        logger.i("AuthExecutor::ctor(): ");

        this.authConfig = authConfig;
        this.reuseNetworkStrategy = reuseNetworkStrategy;

        this.initStep = initStep;
        this.deviceDescriptorStep = deviceDescriptorStep;
        this.startStep = startStep;
        this.authenticationStep = authenticationStep;
        this.finishStep = finishStep;
    }

    /**
     * Rejects every step except FINISH once the context reports a timeout, so an expired flow can
     * still run its finish step; the AuthLocalException thrown here is caught by executeStep's
     * generic handler and rewrapped with the step code.
     */
    private static void updateContext(StepCode step, AuthExecutorContext context) throws AuthLocalException {
        logger.i("AuthExecutor::updateContext(): " + step);
        if (step != StepCode.FINISH && context.hasTimedOut()) {
            throw new AuthLocalException(ErrorCode.GENERIC_TIMEOUT);
        }

        // Set only after the timeout check passes, so on timeout the context still names the
        // previous step.
        context.setCurrentStep(step);
    }

    private static <I, O> O executeStep(
        StepCode code,
        Step<I, O> step,
        I input,
        AuthExecutorContext context
    ) throws AuthProcessException {
        try {
            updateContext(code, context);
            logger.i("AuthExecutor::executeStep(): " + code);
            // Failures that get reports as ExecutionException are unwrapped in the handler below,
            // so the AuthProcessException carries the step's own error as its cause.
            return step.execute(input, context).get();
        } catch (ExecutionException executionException) {
            //Get error as initially thrown by step execution
            throw new AuthProcessException(code, executionException.getCause());
        } catch (InterruptedException interruptedException) {
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up the stack can still see the thread was interrupted.
            Thread.currentThread().interrupt();

            throw new AuthProcessException(code, interruptedException);
        } catch (Exception otherException) {
            // Catches everything else, including the timeout AuthLocalException from updateContext
            // and runtime errors thrown by step.execute itself, so every failure leaves as an
            // AuthProcessException with this step's code.
            throw new AuthProcessException(code, otherException);
        }
    }

    /**
     * Runs only the pre-check and hands the client to the reuse strategy; it returns normally when
     * the check passes and throws an AuthProcessException tagged PRE_CHECK otherwise.
     */
    public void isAuthenticationPossible(AuthExecutorContext context) throws AuthProcessException {
        HttpClient httpClient = executeStep(
            StepCode.PRE_CHECK,
            initStep,
            new InitStep.Input() {
                @Override
                public HttpClient getCachedHttpClient() {
                    // Reporting no cached client makes an init step such as DefaultInitStep create
                    // and connectivity-check a new client rather than reuse one.
                    return null;
                }
            },
            context
        );
        reuseNetworkStrategy.afterAuthenticationPossible(httpClient);
    }

    /**
     * Pairs the pre-checked HTTP client with the device descriptor from preauth, the two values
     * authenticate and start take; the private constructor leaves preauth as its only creator.
     */
    public static class PreAuthResult {
        private final HttpClient httpClient;
        private final DeviceDescriptor deviceDescriptor;

        private PreAuthResult(HttpClient httpClient, DeviceDescriptor deviceDescriptor) {
            this.httpClient = httpClient;
            this.deviceDescriptor = deviceDescriptor;
        }

        public HttpClient getHttpClient() {
            return httpClient;
        }

        public DeviceDescriptor getDeviceDescriptor() {
            return deviceDescriptor;
        }
    }

    /**
     * Runs the pre-check and then the device descriptor step under the same context, so the
     * timeout and current step carry across both.
     */
    public PreAuthResult preauth(
        final DeviceDescriptor provided,
        AuthExecutorContext context
    ) throws AuthProcessException {
        logger.i("AuthExecutor::preauth()");

        final HttpClient cellularHttpClient = executeStep(
            StepCode.PRE_CHECK,
            initStep,
            new InitStep.Input() {
                @Override
                public HttpClient getCachedHttpClient() {
                    // Unlike isAuthenticationPossible, offers the strategy's client so the init
                    // step can return it instead of creating a new one.
                    return reuseNetworkStrategy.getHttpClient();
                }
            },
            context
        );

        // The strategy learns of the client before the device descriptor step runs, so it is
        // informed even if that step fails.
        reuseNetworkStrategy.afterPreCheckStep(cellularHttpClient);

        final DeviceDescriptor deviceDescriptor = executeStep(
            StepCode.DEVICE_DESCRIPTOR,
            deviceDescriptorStep,
            new DeviceDescriptorStep.Input() {
                @Override
                public HttpClient getCellularHttpClient() {
                    return cellularHttpClient;
                }

                @Override
                public DeviceDescriptor getProvidedDeviceDescriptor() {
                    return provided;
                }
            },
            context
        );

        return new PreAuthResult(cellularHttpClient, deviceDescriptor);
    }

    /**
     * Runs the start step and then either the MTP or the authentication step to obtain the vfp;
     * any AuthProcessException from these steps or from the descriptor check first notifies the
     * strategy of failure and is then rethrown unchanged.
     */
    public String authenticate(
        AuthExecutorContext context,
        final DeviceDescriptor deviceDescriptor,
        final HttpClient httpClient
    ) throws AuthProcessException {

        try {
            logger.i("AuthExecutor::authenticate(device descriptor= )" + deviceDescriptor);

            final String authUrl = executeStep(
                    StepCode.START,
                    startStep,
                    new StartStep.Input() {
                        @Override
                        public DeviceDescriptor getDeviceDescriptor() {
                            return deviceDescriptor;
                        }
                    },
                    context
            );

            logger.i("auth url=" + authUrl);

            // The check comes after the start step, so a descriptor carrying an error is still
            // sent through START before the flow stops; here the failure is tagged AUTHENTICATION,
            // whereas start tags the same case START.
            if (deviceDescriptor.getError() != null) {
                throw new AuthProcessException(StepCode.AUTHENTICATION,"device descriptor contains an error");
            }

            // A null map means the URL carried no remote features; otherwise the context's
            // features are replaced by the result of cloneWith, which the following MTP or
            // authentication step then sees through the context.
            Map<String, String> remoteFeatures = RemoteFeatures.parseRemoteFeatures(authUrl);
            if (remoteFeatures != null) {
                logger.i("use remote features: " + remoteFeatures);
                context.setFeatures(context.getFeatures().cloneWith(remoteFeatures));
            }

            final String vfp;
            // MTP mode builds a new MTPStep on each call and gives it the config and URL but not
            // the cellular client; the other branch uses the injected authentication step with the
            // client from preauth.
            if (authConfig.isMTPEnabled()) {
                MTPStep mtpStep = new MTPStep();
                vfp = executeStep(
                    StepCode.MTP,
                    mtpStep,
                        new MTPStep.Input() {
                            @Override
                            public AuthConfig getAuthConfig() {
                                return authConfig;
                            }

                            @Override
                            public String getAuthUrl() {
                                return authUrl;
                            }
                        },
                        context
                );
            } else {
                vfp = executeStep(
                        StepCode.AUTHENTICATION,
                        authenticationStep,
                        new AuthenticationStep.Input() {
                            @Override
                            public HttpClient getCellularHttpClient() {
                                return httpClient;
                            }

                            @Override
                            public String getAuthUrl() {
                                return authUrl;
                            }
                        },
                        context
                );
            }

            logger.i("vfp=" + vfp);
            return vfp;
        } catch (AuthProcessException exc) {
            reuseNetworkStrategy.onAuthenticationFailure(exc);
            throw exc;
        }
    }

    /**
     * Does the first half of authenticate only: runs the start step and the descriptor check, then
     * returns the auth URL without authenticating; failures are still reported to the strategy
     * before being rethrown.
     */
    public String start(
        AuthExecutorContext context,
        final DeviceDescriptor deviceDescriptor,
        final HttpClient httpClient
    ) throws AuthProcessException {

        try {
            logger.i("AuthExecutor::start(device descriptor= )" + deviceDescriptor);

            final String authUrl = executeStep(
                    StepCode.START,
                    startStep,
                    new StartStep.Input() {
                        @Override
                        public DeviceDescriptor getDeviceDescriptor() {
                            return deviceDescriptor;
                        }
                    },
                    context
            );

            logger.i("auth url=" + authUrl);

            if (deviceDescriptor.getError() != null) {
                throw new AuthProcessException(StepCode.START,"device descriptor contains an error");
            }

            return authUrl;
        } catch (AuthProcessException exc) {
            reuseNetworkStrategy.onAuthenticationFailure(exc);
            throw exc;
        }
    }

    /**
     * The FINISH code bypasses the timeout check in updateContext, so finish runs even after the
     * context has timed out; onAuthenticationSuccess is called only after the finish step has
     * returned its result.
     */
    public R finish(AuthExecutorContext context, String vfp) throws AuthProcessException {
        try {
            final R result = executeStep(
                    StepCode.FINISH,
                    finishStep,
                    new FinishStep.Input() {
                        @Override
                        public String getVfp() {
                            return vfp;
                        }
                    },
                    context
            );

            logger.i("authentication completed");
            reuseNetworkStrategy.onAuthenticationSuccess();

            return result;
        } catch (AuthProcessException exc) {
            reuseNetworkStrategy.onAuthenticationFailure(exc);
            throw exc;
        }
    }

    /**
     * Does the second half of authenticate for an auth URL supplied by the caller: no start step
     * and no device descriptor check, only remote feature parsing and the MTP or authentication
     * step, with the same failure reporting.
     */
    public String authenticateWithRedirect(
        AuthExecutorContext context,
        final String authUrl,
        final HttpClient httpClient
    ) throws AuthProcessException {
        try {
            logger.i("AuthExecutor::authenticateWithRedirect() auth url=" + authUrl);

            Map<String, String> remoteFeatures = RemoteFeatures.parseRemoteFeatures(authUrl);
            if (remoteFeatures != null) {
                logger.i("AuthExecutor::authenticateWithRedirect() use remote features: " + remoteFeatures);
                context.setFeatures(context.getFeatures().cloneWith(remoteFeatures));
            }

            final String vfp;
            if (authConfig.isMTPEnabled()) {
                MTPStep mtpStep = new MTPStep();
                vfp = executeStep(
                    StepCode.MTP,
                    mtpStep,
                        new MTPStep.Input() {
                            @Override
                            public AuthConfig getAuthConfig() {
                                return authConfig;
                            }

                            @Override
                            public String getAuthUrl() {
                                return authUrl;
                            }
                        },
                        context
                );
            } else {
                vfp = executeStep(
                        StepCode.AUTHENTICATION,
                        authenticationStep,
                        new AuthenticationStep.Input() {
                            @Override
                            public HttpClient getCellularHttpClient() {
                                return httpClient;
                            }

                            @Override
                            public String getAuthUrl() {
                                return authUrl;
                            }
                        },
                        context
                );
            }

            logger.i("AuthExecutor::authenticateWithRedirect() vfp=" + vfp);
            return vfp;
        } catch (AuthProcessException exc) {
            reuseNetworkStrategy.onAuthenticationFailure(exc);
            throw exc;
        }
    }
}
