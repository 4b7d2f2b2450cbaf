/*
 * Sends the vfp to a fixed finish URL and turns the JSON reply into the result of the whole
 * authentication. execute builds a one-field JSON body and sends it with HttpUtils.sendJson, using
 * the timeout given at construction. It completes the AsyncResult with the parsed reply. A non-2xx
 * status, an I/O error or an unparseable body ends in an exceptionally completed result rather
 * than a throw.
 */
package com.torrinix.sdk.mobileauth.rest;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.FinishStep;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Built-in Finish step: PUTs {"vfp": vfp} to the finish URL; its JSON answer is the result.
 */
public class FinishStepBasicRestApi implements FinishStep<JSONObject> {
    private final String url;
    private final int timeout;

    public FinishStepBasicRestApi(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public AsyncResult<JSONObject> execute(Input input, AuthenticationContext context) {
        try {
            JSONObject body = new JSONObject().put("vfp", input.getVfp());
            HttpClient.Response response = HttpUtils.sendJson("PUT", url, body, null, timeout);
            // Only 200 to 299 passes. For example, a 302 is turned into an IOException that quotes
            // the status and the raw body, and the catch below hands that on.
            if (response.getCode() < 200 || response.getCode() >= 300) {
                throw new IOException("Finish failed, status=" + response.getCode() + " " + response.getBody());
            }
            // A reply that is not a JSON object makes the constructor throw, which also ends in
            // the exceptional result.
            return AsyncResult.completed(new JSONObject(response.getBody()));
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
