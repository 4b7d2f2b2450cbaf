package com.torrinix.sdk.mobileauth.process;

import java.util.List;

/**
 * State of one authentication flow, shared by its steps.
 */
public interface AuthenticationContext {
    String getFlowId();

    String getCid();

    void setCid(String cid);

    /**
     * Records an HTTP request made by a step, in the order made.
     */
    void addRequest(RequestStatus status);

    List<RequestStatus> getRequests();

    /**
     * The value of a remote feature (see SupportedFeatures) for this flow, or null when unset.
     */
    String getFeature(String name);

    boolean hasTimedOut();

    final class RequestStatus {
        private final String url;
        private final int code;

        public RequestStatus(String url, int code) {
            this.url = url;
            this.code = code;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The HTTP status, or -1 when no response came.
         */
        public int getCode() {
            return code;
        }
    }
}
