package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.mobileauth.internal.network.NetworkHandler;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Android's HttpURLConnection opened on the handler's network.
 */
public class AndroidHttpClient implements HttpClient {
    private final NetworkHandler networkHandler;
    private int defaultTimeout = 10000;

    public AndroidHttpClient(NetworkHandler networkHandler) {
        this.networkHandler = networkHandler;
    }

    @Override
    public void setDefaultTimeout(int timeoutMillis) {
        this.defaultTimeout = timeoutMillis;
    }

    @Override
    public Response get(String url) throws IOException {
        return get(url, defaultTimeout);
    }

    @Override
    public Response get(String url, int timeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) networkHandler.getNetwork().openConnection(new URL(url));
        try {
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            int code = conn.getResponseCode();
            String body = HttpUtils.readFully(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            return new Response(code, conn.getHeaderField("Location"), body);
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public void release() {
        networkHandler.release();
    }
}
