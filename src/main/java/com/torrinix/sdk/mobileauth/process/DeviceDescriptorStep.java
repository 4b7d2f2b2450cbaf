package com.torrinix.sdk.mobileauth.process;

public interface DeviceDescriptorStep extends Step<DeviceDescriptorStep.Input, DeviceDescriptor> {
    interface Input {
        HttpClient getCellularHttpClient();

        /**
         * The descriptor the caller passed to authenticate, or null.
         */
        DeviceDescriptor getProvidedDeviceDescriptor();
    }
}
