/*
 * Shared HTTP helpers: query-string parsing with URL decoding, Location resolution against a base
 * URL, reading a stream into a UTF-8 string, and a JSON request sent with HttpURLConnection.
 * readFully serves both the socket client and sendJson.
 */
package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public final class HttpUtils {
    private HttpUtils() {
    }

    /**
     * The decoded query parameters of the URL; the first of repeated names wins. Empty when the
     * URL has no query or cannot be parsed.
     */
    public static Map<String, String> getQueryParameters(String url) {
        Map<String, String> params = new HashMap<>();
        String query;
        try {
            query = new URL(url).getQuery();
        } catch (MalformedURLException e) {
            return params;
        }
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without = becomes a name with an empty value: a=1&a=2&b yields a=1 and b
            // empty, and the second a is ignored.
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Resolves a Location header against the URL that answered with it.
     */
    public static String resolve(String baseUrl, String location) throws MalformedURLException {
        // A relative Location such as /next keeps the scheme and host of baseUrl; an absolute one
        // replaces them.
        return new URL(new URL(baseUrl), location).toString();
    }

    public static String readFully(InputStream in) throws IOException {
        // HttpURLConnection.getErrorStream can return null when the error response has no body, so
        // null reads as an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Sends a JSON request to a back-end over the default network and returns the status and the
     * body (the error body for failed statuses).
     */
    public static HttpClient.Response sendJson(String method, String url, JSONObject body, Map<String, String> headers, int timeoutMillis) throws IOException {
        // The connection is bound to no requested network, so it goes over the device's default
        // network, unlike the cellular clients.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // For a status of 400 or more, getInputStream would throw, so the body is read from
            // the error stream instead.
            String text = readFully(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            return new HttpClient.Response(code, conn.getHeaderField("Location"), text);
        } finally {
            // Disconnecting in finally releases the connection both on return and when an
            // exception is thrown.
            conn.disconnect();
        }
    }
}
