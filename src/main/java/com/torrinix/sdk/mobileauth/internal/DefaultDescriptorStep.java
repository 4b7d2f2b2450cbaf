package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.AsyncResult;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;
import com.torrinix.sdk.mobileauth.process.HttpClient;

import java.io.IOException;

/**
 * A descriptor passed by the caller is used as is. Otherwise the device's IP address on the
 * cellular network is asked from the IP discovery URL (its answer is the address as plain text);
 * without such a URL the descriptor carries no IP.
 */
public class DefaultDescriptorStep implements DeviceDescriptorStep {
    private final String ipDiscoveryUrl;

    public DefaultDescriptorStep(String ipDiscoveryUrl) {
        this.ipDiscoveryUrl = ipDiscoveryUrl;
    }

    @Override
    public AsyncResult<DeviceDescriptor> execute(Input input, AuthenticationContext context) {
        if (input.getProvidedDeviceDescriptor() != null) {
            return AsyncResult.completed(input.getProvidedDeviceDescriptor());
        }
        if (ipDiscoveryUrl == null) {
            return AsyncResult.completed(DeviceDescriptor.ip(null));
        }
        try {
            HttpClient.Response response = input.getCellularHttpClient().get(ipDiscoveryUrl);
            context.addRequest(new AuthenticationContext.RequestStatus(ipDiscoveryUrl, response.getCode()));
            if (response.getCode() != 200) {
                throw new IOException("IP discovery failed, status=" + response.getCode());
            }
            return AsyncResult.completed(DeviceDescriptor.ip(response.getBody().trim()));
        } catch (IOException e) {
            return AsyncResult.completedExceptionally(e);
        }
    }
}
