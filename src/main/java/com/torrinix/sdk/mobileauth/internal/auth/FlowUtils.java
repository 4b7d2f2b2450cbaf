package com.torrinix.sdk.mobileauth.internal.auth;

import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.internal.AuthLocalException;
import com.torrinix.sdk.mobileauth.internal.http.HttpUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Utility methods used in the auth flows
 */
public final class FlowUtils {

    private FlowUtils() {
    }

    /**
     * @throws AuthLocalException if the url is malformed
     */
    static String validateUrl(String url) throws AuthLocalException {
        // Only the syntax is checked; building a URL opens no connection, and the input string is
        // returned unchanged.
        try {
            // Just need to put into a URL to validate
            new URL(url);
            return url;
        } catch (MalformedURLException e) {
            throw new AuthLocalException(ErrorCode.AUTH_MALFORMED_INPUT_DATA,
                    "Malformed url " + url);
        }
    }

    /**
     * @throws AuthLocalException always, with an error code mapped from {@code statusCode}
     */
    static void handleHttpError(int statusCode) throws AuthLocalException {
        // Every branch throws, so callers never get past this call; any status other than 404 or
        // 410 maps to AUTH_INVALID_RESPONSE.
        if (statusCode == 404) {
            throw new AuthLocalException(ErrorCode.AUTH_BAD_CREDENTIALS);
        } else if (statusCode == 410) {
            // 410 means the VFP Key has expired
            throw new AuthLocalException(ErrorCode.AUTH_VFP_KEY_EXPIRED);
        } else {
            // This is some other error code we weren't expecting
            throw new AuthLocalException(ErrorCode.AUTH_INVALID_RESPONSE,
                    "Unsupported response status=" + statusCode);
        }
    }

    /**
     * A vfp parameter wins over token when both are present; returns null when neither is.
     */
    static String getVfpFromUrl(String url) {
        // vfp should be provided as vfp, but it may be included
        // as the query parameter 'token' instead.
        Map<String, String> params = HttpUtils.getQueryParameters(url);
        String vfp = params.get("vfp");
        if (vfp == null) {
            // Fall back on the 'token' query parameter
            vfp = params.get("token");
        }

        return vfp;
    }

    /**
     * Lookup order is cid, then vfp, then token, through getVfpFromUrl; null when none of the
     * three is present.
     */
    static String getCidFromUrl(String url) {
        // Just load in query parameters
        Map<String, String> params = HttpUtils.getQueryParameters(url);
        // 'cid' should be used
        String cid = params.get("cid");
        if (cid == null) {
            // Fall back to the vfp parameter
            cid = getVfpFromUrl(url);
        }

        return cid;
    }
}
