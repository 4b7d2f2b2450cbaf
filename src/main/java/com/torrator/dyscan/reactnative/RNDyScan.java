/*
 * Concrete RNDyScan module whose four bridge methods hand their arguments unchanged to one
 * RNDyScanImpl created with the same React context.
 */
package com.torrator.dyscan.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class RNDyScan extends NativeRNDyScanSpec {

  private RNDyScanImpl impl;

  public RNDyScan(ReactApplicationContext context) {
    super(context);
    // Created once per module instance, so every call reaches the same RNDyScanImpl and any state
    // it keeps.
    this.impl = new RNDyScanImpl(context);
  }

  @Override
  @ReactMethod
  public void init(ReadableMap options) {
    impl.init(options);
  }

  @Override
  @ReactMethod
  public void isEuVersion(Promise promise) {
    impl.isEuVersion(promise);
  }

  @Override
  @ReactMethod
  public void isFraudVersion(Promise promise) {
    impl.isFraudVersion(promise);
  }

  @Override
  @ReactMethod
  public void isDeviceSupported(Promise promise) {
    impl.isDeviceSupported(promise);
  }
}
