/*
 * Runs the authentication step. It validates the auth URL, stores its cid in the context, and
 * applies a connection-timeout feature when one is set. It then sends GETs over the cellular
 * client, following 3xx Location headers itself. Each request is recorded in the context with its
 * status, or -1 when it fails with an IOException. Every exception, from parsing to HTTP errors,
 * becomes an exceptionally completed result rather than being thrown.
 */
package com.torrinix.sdk.mobileauth.internal.auth;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.core.Logger;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.internal.AuthLocalException;
import com.torrinix.sdk.mobileauth.internal.SupportedFeatures;
import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.AuthenticationStep;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;

/**
 * Opens the auth URL over the cellular client and follows the carrier's redirects until one
 * leads to a URL carrying the vfp. An HTTP error status ends the flow with its mapped error code.
 */
public class DefaultAuthenticationStep implements AuthenticationStep {
    private static final Logger logger = LoggerFactory.getLogger("auth-step");
    private static final int MAX_REDIRECTS = 10;

    @Override
    public AsyncResult<String> execute(Input input, AuthenticationContext context) {
        try {
            String url = FlowUtils.validateUrl(input.getAuthUrl());
            context.setCid(FlowUtils.getCidFromUrl(url));

            HttpClient client = input.getCellularHttpClient();
            String timeout = context.getFeature(SupportedFeatures.CONNECTION_TIMEOUT);
            if (timeout != null) {
                // A non-numeric feature value throws NumberFormatException here, which the outer
                // catch turns into a failed result.
                client.setDefaultTimeout(Integer.parseInt(timeout));
            }

            // Counts from 0 to MAX_REDIRECTS inclusive, so at most 11 requests are sent before
            // giving up with AUTH_INVALID_RESPONSE.
            for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
                HttpClient.Response response;
                try {
                    response = client.get(url);
                } catch (IOException e) {
                    context.addRequest(new AuthenticationContext.RequestStatus(url, -1));
                    throw e;
                }
                int code = response.getCode();
                context.addRequest(new AuthenticationContext.RequestStatus(url, code));
                logger.d("GET " + url + " -> " + code);

                if (code >= 300 && code < 400 && response.getLocation() != null) {
                    // A relative Location is resolved against the URL that answered it. The vfp is
                    // taken from the redirect target before that target is requested, so the hop
                    // to the URL carrying the vfp is never fetched.
                    url = FlowUtils.validateUrl(HttpUtils.resolve(url, response.getLocation()));
                    String vfp = FlowUtils.getVfpFromUrl(url);
                    if (vfp != null) {
                        return AsyncResult.completed(vfp);
                    }
                } else if (code >= 200 && code < 300) {
                    String vfp = FlowUtils.getVfpFromUrl(url);
                    if (vfp != null) {
                        return AsyncResult.completed(vfp);
                    }
                    throw new AuthLocalException(ErrorCode.AUTH_INVALID_RESPONSE, "No vfp in " + url);
                } else {
                    // Any other status goes to handleHttpError, including a 3xx without a Location
                    // header.
                    FlowUtils.handleHttpError(code);
                }
            }
            throw new AuthLocalException(ErrorCode.AUTH_INVALID_RESPONSE, "Too many redirects");
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
