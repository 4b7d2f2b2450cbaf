/*
 * Opens the back-end session for one authentication by posting the encoded device descriptor to a
 * fixed start URL. It reads the URL that the flow then opens over the cellular network from the
 * JSON reply. The request uses the timeout given at construction. Every failure is returned as an
 * exceptionally completed AsyncResult, never thrown.
 */
package com.torrinix.sdk.mobileauth.rest;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.HttpClient;
import com.torrinix.sdk.mobileauth.process.StartStep;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Built-in Start step: POSTs {"deviceDescriptor": encoded descriptor} to the start URL and takes
 * the "redirectUrl" of the JSON answer as the auth URL.
 */
public class StartStepBasicRestApi implements StartStep {
    private final String url;
    private final int timeout;

    public StartStepBasicRestApi(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public AsyncResult<String> execute(Input input, AuthenticationContext context) {
        try {
            // org.json's put with a null value removes the key, so a descriptor that never got
            // withDesc is sent as an empty object. A null descriptor throws here and ends in the
            // catch.
            JSONObject body = new JSONObject().put("deviceDescriptor", input.getDeviceDescriptor().getDesc());
            HttpClient.Response response = HttpUtils.sendJson("POST", url, body, null, timeout);
            if (response.getCode() < 200 || response.getCode() >= 300) {
                throw new IOException("Start failed, status=" + response.getCode() + " " + response.getBody());
            }
            // getString throws when redirectUrl is missing or null, so a 2xx reply without it
            // still fails the step.
            return AsyncResult.completed(new JSONObject(response.getBody()).getString("redirectUrl"));
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
