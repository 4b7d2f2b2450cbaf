package com.torrinix.sdk.mobileauth;

import android.content.Context;

import com.torrinix.sdk.core.LogLevel;
import com.torrinix.sdk.core.LogWriter;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.internal.AuthExecutor;
import com.torrinix.sdk.mobileauth.internal.DefaultDescriptorStep;
import com.torrinix.sdk.mobileauth.internal.DefaultHttpClientProvider;
import com.torrinix.sdk.mobileauth.internal.DefaultInitStep;
import com.torrinix.sdk.mobileauth.internal.DeviceDescriptorEncoder;
import com.torrinix.sdk.mobileauth.internal.TimingOutAuthenticator;
import com.torrinix.sdk.mobileauth.internal.WarmUpNetworkStrategy;
import com.torrinix.sdk.mobileauth.internal.auth.DefaultAuthenticationStep;
import com.torrinix.sdk.mobileauth.internal.http.ConnectivityValidator;
import com.torrinix.sdk.mobileauth.internal.http.DefaultConnectivityValidator;
import com.torrinix.sdk.mobileauth.internal.network.NetworkType;
import com.torrinix.sdk.mobileauth.internal.network.NetworkUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationStep;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;
import com.torrinix.sdk.mobileauth.process.FinishStep;
import com.torrinix.sdk.mobileauth.process.StartStep;
import com.torrinix.sdk.mobileauth.rest.FinishStepBasicRestApi;
import com.torrinix.sdk.mobileauth.rest.StartStepBasicRestApi;

import org.json.JSONObject;

/**
 * Builds an instance of an @{@link Authenticator}
 *
 * This builder must--at the minimum--be provided a back-end Start/Finish step via one of the with* @{@link #withBuiltInRestClient(String, String)} or
 * @{@link #withCustomStartStep(StartStep)} & @{@link #withCustomFinishStep(FinishStep)} methods before invoking @{@link #build()} to construct
 * the instance.
 */
public class AuthenticatorBuilder<T> {
    private final Context context;
    private final AuthConfig config;
    private StartStep startStep;
    private FinishStep<T> finishStep;
    private boolean socketBasedHttpClient = true;
    /**
     * Passed as is to TimingOutAuthenticator. Zero is the value when withTimeout is never called.
     */
    private int timeoutInMillis = 0;
    /**
     * Boxed so that null means withDebug was never called, and build() leaves the global log level
     * alone.
     */
    private Boolean debug;
    private LogWriter logWriter;
    private DeviceDescriptorStep deviceDescriptorStep;
    private boolean validateConnection = true;
    private String connectionValidationUrl;

    private String ipDiscoveryUrl;

    /**
     * By default, start-step client errors are not reported and finish-step client errors are.
     */
    private boolean reportingClientErrorsOnStart = false;
    private boolean reportingClientErrorsOnFinish = true;

    protected AuthenticatorBuilder(Context context, AuthConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Creates a builder using the default configuration.
     *
     * @param context interface to global information about an application environment
     */
    public static AuthenticatorBuilder<Object> builder(Context context) {
        return new AuthenticatorBuilder<>(context, AuthConfig.defaults());
    }

    /**
     * Creates a builder using the provided configuration.
     *
     * @param context interface to global information about an application environment
     * @param config configuration to use to initialize Prove Authenticator
     */
    public static AuthenticatorBuilder<Object> builder(Context context, AuthConfig config) {
        return new AuthenticatorBuilder<>(context, config);
    }


    /**
     * Start Step back-end is responsible for establishing the authentication session & providing @{@link StartStep.Result}
     */
    public AuthenticatorBuilder<T> withCustomStartStep(StartStep startStep) {
        this.startStep = startStep;
        return this;
    }

    /**
     * Finish Step back-end is responsible for handling the post authentication processing.
     */
    @SuppressWarnings("unchecked")
    public <R> AuthenticatorBuilder<R> withCustomFinishStep(FinishStep<R> finishStep) {
        // The unchecked casts change only the static type parameter. The same builder is returned
        // with all fields kept.
        this.finishStep = (FinishStep<T>) finishStep;
        return (AuthenticatorBuilder<R>) this;
    }

    /**
     * Uses the built-in REST client with the given Start and Finish URLs.
     */
    public AuthenticatorBuilder<JSONObject> withBuiltInRestClient(String startUrl, String finishUrl) {
        // Both REST steps take the config's connection timeout, and the result type becomes
        // JSONObject.
        return withCustomStartStep(new StartStepBasicRestApi(startUrl, config.getTimeouts().getConnection()))
               .withCustomFinishStep(new FinishStepBasicRestApi(finishUrl, config.getTimeouts().getConnection()));
    }

    /**
     * Max time to wait for the authentication to be completed in millis (including all steps).
     */
    public AuthenticatorBuilder<T> withTimeout(int timeoutInMillis) {
        this.timeoutInMillis = timeoutInMillis;
        return this;
    }

    /**
     * Will set global logger to TRACE level in case @{@code debug} is TRUE and INFO level otherwise
     */
    @Deprecated
    public AuthenticatorBuilder<T> withDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Will set global LogWriter
     */
    @Deprecated
    public AuthenticatorBuilder<T> withLogWriter(LogWriter logWriter) {
        this.logWriter = logWriter;
        return this;
    }


    /**
     * Will use the provided override for the device descriptor plugin
     * Overrides the use of default device descriptor (recommended)
     */
    public AuthenticatorBuilder<T> withCustomDeviceDescriptorStep(DeviceDescriptorStep descriptorStep) {
        this.deviceDescriptorStep = descriptorStep;
        return this;
    }

    /**
     * Will use Android HTTP client.
     * By default, Java socket based HTTP client is used.
     */
    public AuthenticatorBuilder<T> withAndroidHttpClient() {
        this.socketBasedHttpClient = false;
        return this;
    }

    /**
     * Turns the HTTP connection health check on or off.
     * By default, validateConnection is ON (health check).
     */
    public AuthenticatorBuilder<T> withConnectionValidation(boolean validateConnection) {
        this.validateConnection = validateConnection;
        return this;
    }

    /**
     * Will use the provided URL to perform a default HTTP connection health check.
     */
    public AuthenticatorBuilder<T> withConnectionValidationUrl(String connectionValidationUrl) {
        this.connectionValidationUrl = connectionValidationUrl;
        return this;
    }

    /**
     * Will use the provided URL to discover an IP address.
     */
    public AuthenticatorBuilder<T> withIpDiscoveryUrl(String ipDiscoveryUrl) {
        this.ipDiscoveryUrl = ipDiscoveryUrl;
        return this;
    }

    /**
     * Includes error report for client-side failures to the Finish Step (Default reporting: ON)
     */
    public AuthenticatorBuilder<T> withReportingClientErrors(boolean reportingClientErrors) {
        // Alias for finish-step reporting only; start-step reporting is left unchanged.
        return withReportingClientErrorsOnFinish(reportingClientErrors);
    }

    /**
     * Reports start step client-side failures to the Finish Step (Default reporting: OFF)
     */
    public AuthenticatorBuilder<T> withReportingClientErrorsOnStart(boolean reportingClientErrors) {
        this.reportingClientErrorsOnStart = reportingClientErrors;
        return this;
    }

    /**
     * Reports finish step client-side failures to the Finish Step (Default reporting: ON)
     */
    public AuthenticatorBuilder<T> withReportingClientErrorsOnFinish(boolean reportingClientErrors) {
        this.reportingClientErrorsOnFinish = reportingClientErrors;
        return this;
    }

    /**
     * Initializes an instance of Prove @{@link Authenticator}
     */
    @SuppressWarnings("unchecked")
    public Authenticator<T> build() {
        // Reachable only when a null config was passed to a factory method or the protected
        // constructor.
        if (config == null) {
            throw new AssertionError("use withConfig");
        }

        // LoggerFactory state is process-wide, so these settings affect every logger, not only
        // this authenticator. Later builds overwrite them.
        if (debug != null) {
            LoggerFactory.setLogLevel(Boolean.TRUE.equals(debug)? LogLevel.TRACE : LogLevel.INFO);
        }
        if (logWriter != null) {
            LoggerFactory.setLogWriter(logWriter);
        }

        final NetworkUtils utils = new NetworkUtils(context);
        final DeviceDescriptorEncoder encoder = new DeviceDescriptorEncoder(context);
        // Test mode routes the authentication over WIFI instead of the cellular network.
        NetworkType networkType = config.isTestMode()? NetworkType.WIFI : NetworkType.CELLULAR;

        // Validation uses the network (blocking) timeout, not the connection timeout. When
        // validation is off, NO_VALIDATION is used instead.
        final ConnectivityValidator connectivityValidator = validateConnection?
                new DefaultConnectivityValidator(connectionValidationUrl, config.getTimeouts().getNetwork()) :
                        ConnectivityValidator.NO_VALIDATION;

        // This one provider is shared by the init step and the returned authenticator.
        final DefaultHttpClientProvider httpClientProvider = new DefaultHttpClientProvider(socketBasedHttpClient, utils, networkType, config.getTimeouts(), connectivityValidator);

        final DefaultInitStep initStep = new DefaultInitStep(httpClientProvider);
        final AuthenticationStep authenticationStep = createAuthenticationStep();

        // The default is stored in the field, so repeated build() calls reuse the same descriptor
        // step.
        if (deviceDescriptorStep == null) {
            deviceDescriptorStep = new DefaultDescriptorStep(ipDiscoveryUrl);
        }

        final WarmUpNetworkStrategy networkStrategy = new WarmUpNetworkStrategy(config.getKeepNetworkActiveTime());

        // Start and finish steps are passed as set. The class contract requires them to be
        // supplied before build().
        final AuthExecutor<T> authExecutorService = new AuthExecutor<>(config, networkStrategy, initStep, deviceDescriptorStep, startStep, authenticationStep, finishStep);
        return new TimingOutAuthenticator<>(authExecutorService, timeoutInMillis, reportingClientErrorsOnStart, reportingClientErrorsOnFinish, encoder, httpClientProvider);
    }

    /**
     * Subclasses can override this to supply another authentication step. It is called once per
     * build().
     */
    protected AuthenticationStep createAuthenticationStep() {
        return new DefaultAuthenticationStep();
    }
}
