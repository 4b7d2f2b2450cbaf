/*
 * Abstracts creating an HTTP client, optionally verifying its connectivity.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.mobileauth.process.HttpClient;

public interface HttpClientProvider {
    HttpClient create(boolean verifyConnectivity) throws AuthLocalException;
}
