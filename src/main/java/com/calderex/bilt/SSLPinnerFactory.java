/*
 * Builds the OkHttp client that React Native's networking module uses: React Native's default
 * client builder plus one certificate pin, so connections to the configured host must present a
 * matching SHA-256 public-key hash.
 */
package com.calderex.bilt;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class SSLPinnerFactory implements OkHttpClientFactory {

    private static String hostname = "stage.api.example";

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // Hosts not added to this pinner are not pinned.
        CertificatePinner certificatePinner =
                new CertificatePinner.Builder()
                        .add(
                                hostname,
                                "sha256/pqOZ+SIgDeHE2ptTx6MWqek+935CeuaERL7Cij/mE6Y=")
                        .build();
        return OkHttpClientProvider.createClientBuilder()
                .certificatePinner(certificatePinner)
                .build();
    }
}
