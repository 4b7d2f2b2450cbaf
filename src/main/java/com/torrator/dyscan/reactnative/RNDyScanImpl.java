package com.torrator.dyscan.reactnative;

import com.torrator.android.dyscan.DyScan;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

/**
 * Sets up the scan SDK with the API key from JavaScript and answers its version and device checks.
 */
public class RNDyScanImpl {

  private final ReactApplicationContext context;

  public RNDyScanImpl(ReactApplicationContext context) {
    this.context = context;
  }

  public void init(ReadableMap options) {
    DyScan.init(context, options.hasKey("apiKey") ? options.getString("apiKey") : null);
  }

  public void isEuVersion(Promise promise) {
    promise.resolve(DyScan.isEuVersion());
  }

  public void isFraudVersion(Promise promise) {
    promise.resolve(DyScan.isFraudVersion());
  }

  public void isDeviceSupported(Promise promise) {
    promise.resolve(DyScan.isDeviceSupported(context));
  }
}
