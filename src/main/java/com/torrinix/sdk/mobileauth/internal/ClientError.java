/*
 * Builds a compact error report as a vfp string: a JSON object with the cid, flow id, SDK version,
 * failing step and error codes and a list of request URLs with their status codes, prefixed with
 * PREFIX and encoded as URL-safe Base64 without line breaks.
 */
package com.torrinix.sdk.mobileauth.internal;

import android.util.Base64;

import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.Version;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientError {

    public static final String PREFIX = "client-error:";
    public static final String ANDROID_OS = "and";
    /**
     * Caps the length of each request URL and of the cid, cut through Utils.cutEllipsis, keeping
     * the encoded report short.
     */
    private static final int MAX_URL_LENGTH = 32;
    private static final int MAX_CID_LENGTH = 32;

    private ClientError() {}

    public static String formatVfp(AuthProcessException e, AuthExecutorContext context) {
        final JSONObject obj = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            for (AuthenticationContext.RequestStatus st : context.getRequests()) {
                String url = st.getUrl();
                requests.put(new JSONObject()
                    .put("u", Utils.cutEllipsis(url, MAX_URL_LENGTH))
                    .put("s", st.getCode())
                );
            }

            String cid = context.getCid();
            if (cid != null) {
                obj.put("cid", Utils.cutEllipsis(cid, MAX_CID_LENGTH));
            }
            // Step and error codes are written only when present, so a failure without them yields
            // a report lacking the st and er keys.
            if (e.getStepCode() != null) {
                obj.put("st", e.getStepCode().getCode());
            }
            if (e.getErrorCode() != null) {
                obj.put("er", e.getErrorCode().getCode());
            }
            obj.put("os", ANDROID_OS)
                    .put("v", Version.CODE)
                    .put("fl", context.getFlowId())
                    .put("rq", requests);
        } catch (JSONException je) {
            // ignore
        }
        // If a JSONException interrupts building, obj keeps only the keys put before it, and that
        // partial object is still prefixed and encoded.
        String str = PREFIX + obj;
        return Base64.encodeToString(
            str.getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_WRAP
        );
    }
}
