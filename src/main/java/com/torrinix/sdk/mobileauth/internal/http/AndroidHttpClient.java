/*
 * Performs each GET with a fresh OkHttp client whose sockets come from the handler's network, so
 * traffic uses that network rather than the default one. Automatic redirects are off, so the
 * caller receives the 3xx status and Location header. The response is closed after its whole body
 * has been read into a string, which is empty when there is no body.
 */
package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.mobileauth.internal.network.NetworkHandler;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp (the engine of Android's HttpURLConnection) on sockets from the handler's network.
 */
public class AndroidHttpClient implements HttpClient {
    private final NetworkHandler networkHandler;
    /**
     * Serves as both connect and read timeout for get(url) until setDefaultTimeout changes it.
     */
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
        OkHttpClient client = new OkHttpClient.Builder()
                .socketFactory(networkHandler.getNetwork().getSocketFactory())
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        try (okhttp3.Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            return new Response(response.code(), response.header("Location"), body);
        }
    }

    @Override
    public void release() {
        networkHandler.release();
    }
}
