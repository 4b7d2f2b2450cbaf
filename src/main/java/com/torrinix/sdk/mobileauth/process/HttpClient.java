package com.torrinix.sdk.mobileauth.process;

import java.io.IOException;

/**
 * An HTTP client bound to one network (cellular, or WIFI in test mode).
 */
public interface HttpClient {
    void setDefaultTimeout(int timeoutMillis);

    /**
     * Sends a GET request. Redirects are not followed: a redirect is returned as the response.
     */
    Response get(String url) throws IOException;

    /**
     * Like get(url), with the given timeout instead of the default one.
     */
    Response get(String url, int timeoutMillis) throws IOException;

    /**
     * Releases the network the client is bound to. The client is not used afterwards.
     */
    void release();

    final class Response {
        private final int code;
        private final String location;
        private final String body;

        public Response(int code, String location, String body) {
            this.code = code;
            this.location = location;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        /**
         * The Location header, or null.
         */
        public String getLocation() {
            return location;
        }

        public String getBody() {
            return body;
        }
    }
}
