package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.core.Logger;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;

/**
 * Online means a GET of the validation URL answers with a 2xx status within the timeout. Without
 * a URL there is nothing to ask, and the client counts as online.
 */
public class DefaultConnectivityValidator implements ConnectivityValidator {
    private static final Logger logger = LoggerFactory.getLogger("connectivity");

    private final String url;
    private final int timeout;

    public DefaultConnectivityValidator(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public boolean isOnline(HttpClient httpClient) {
        if (url == null) {
            return true;
        }
        try {
            int code = httpClient.get(url, timeout).getCode();
            logger.i("connectivity check status=" + code);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            logger.i("connectivity check failed: " + e);
            return false;
        }
    }
}
