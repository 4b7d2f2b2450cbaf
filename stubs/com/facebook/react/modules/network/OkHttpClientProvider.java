/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.modules.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Hands React Native's networking its OkHttp client: from the installed factory, else a default one. */
public class OkHttpClientProvider {
  private static OkHttpClientFactory factory;
  private static OkHttpClient client;

  public static void setOkHttpClientFactory(OkHttpClientFactory f) {
    factory = f;
    client = null;
  }

  public static synchronized OkHttpClient getOkHttpClient() {
    if (client == null) client = createClient();
    return client;
  }

  public static OkHttpClient createClient() {
    return factory != null ? factory.createNewNetworkModuleClient() : createClientBuilder().build();
  }

  public static OkHttpClient.Builder createClientBuilder() {
    return new OkHttpClient.Builder()
        .connectTimeout(0, TimeUnit.MILLISECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(0, TimeUnit.MILLISECONDS);
  }
}
