/*
 * Sends single GET requests by writing HTTP/1.1 by hand onto a socket bound to the handler's
 * network, wrapped in TLS for https. Each request opens its own connection with Connection: close,
 * so the body runs to end of stream unless the response is chunked. Redirects are not followed:
 * the status and Location header go back to the caller. release ends the handler's network
 * request.
 */
package com.torrinix.sdk.mobileauth.internal.http;

import com.torrinix.sdk.mobileauth.internal.network.NetworkHandler;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket-based HTTP/1.1 client: each request opens a socket bound to the handler's network, over
 * TLS for https URLs, and reads the response up to the closed connection.
 */
public class AdaptiveHttpClient implements HttpClient {
    private final NetworkHandler networkHandler;
    /**
     * Serves as both connect and read timeout for get(url) until setDefaultTimeout changes it.
     */
    private int defaultTimeout = 10000;

    public AdaptiveHttpClient(NetworkHandler networkHandler) {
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
        URL u = new URL(url);
        boolean https = "https".equalsIgnoreCase(u.getProtocol());
        int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
        // The request target keeps the query: a URL with an empty path and query x=1 gives GET
        // /?x=1.
        String path = (u.getPath().isEmpty() ? "/" : u.getPath()) + (u.getQuery() != null ? "?" + u.getQuery() : "");
        // The Host header carries a port only when the URL names one explicitly.
        String host = u.getPort() != -1 ? u.getHost() + ":" + u.getPort() : u.getHost();

        Socket plain = new Socket();
        // Binding before connect routes this socket over the handler's network instead of the
        // device's default network.
        networkHandler.getNetwork().bindSocket(plain);
        try {
            plain.connect(new InetSocketAddress(u.getHost(), port), timeoutMillis);
            plain.setSoTimeout(timeoutMillis);
            // TLS is layered over the already connected plain socket, and the finally block closes
            // that underlying socket on every path.
            Socket socket = https
                    ? ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, u.getHost(), port, true)
                    : plain;
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\n"
                    + "Host: " + host + "\r\n"
                    + "Accept: */*\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return readResponse(new BufferedInputStream(socket.getInputStream()));
        } finally {
            plain.close();
        }
    }

    private static Response readResponse(InputStream in) throws IOException {
        String statusLine = readLine(in);
        String[] status = statusLine.split(" ");
        if (status.length < 2 || !status[0].startsWith("HTTP/")) {
            throw new IOException("Bad status line: " + statusLine);
        }
        int code = Integer.parseInt(status[1]);
        String location = null;
        boolean chunked = false;
        String line;
        // Headers end at the first empty line. A line without a colon is skipped, and a later
        // Location header overwrites an earlier one.
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Location")) {
                location = value;
            } else if (name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked")) {
                chunked = true;
            }
        }
        String body = chunked ? readChunked(in) : HttpUtils.readFully(in);
        return new Response(code, location, body);
    }

    private static String readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        // Each size line is hex with any ;extension dropped, so 1a;x=y reads 26 bytes. A size of 0
        // ends the body, and trailers are left unread; the readLine after each chunk consumes its
        // CRLF.
        while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
            for (int i = 0; i < size; i++) {
                int b = in.read();
                if (b == -1) {
                    throw new IOException("Truncated chunk");
                }
                out.write(b);
            }
            readLine(in);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        // Each byte becomes one char, and every CR is dropped, not only one before LF. End of
        // stream after some characters returns them as the last line.
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        // Only end of stream with nothing read is an error; this is how a missing status line or a
        // cut-off header section surfaces.
        if (b == -1 && sb.length() == 0) {
            throw new IOException("Connection closed");
        }
        return sb.toString();
    }

    @Override
    public void release() {
        networkHandler.release();
    }
}
