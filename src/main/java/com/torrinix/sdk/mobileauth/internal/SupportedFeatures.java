/*
 * Holds the remote feature key strings as interface constants, which are implicitly public, static
 * and final; the keys with the http. prefix are grouped after the plain ones.
 */
package com.torrinix.sdk.mobileauth.internal;

/**
 * List of supported remote features
 */
public interface SupportedFeatures {
    String RETURN_DATA = "return-data";
    String CONNECTION_TIMEOUT = "connection-timeout";
    String CONNECTION_TIMEOUT_ATT = "connection-timeout-att";
    String FORWARD_MNO_RESPONSE = "forward-mno-response";
    String SKIP_VFP_DETECTION = "skip-vfp-detection";

    String HTTP_NO_GZIP = "http.no-gzip";
    String HTTP_NO_USER_AGENT = "http.no-user-agent";
    String HTTP_ACCEPT_ENCODING = "http.accept-encoding";
    String HTTP_ACCEPT_POST = "http.accept.post";
    String HTTP_ACCEPT_GET = "http.accept.get";
 }
