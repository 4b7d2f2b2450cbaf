/*
 * Concrete RNDyScanModule that forwards scanCard, with its options and promise, to an
 * RNDyScanModuleImpl built from the same context.
 */
package com.torrator.dyscan.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class RNDyScanModule extends NativeRNDyScanModuleSpec {

  private RNDyScanModuleImpl impl;

  public RNDyScanModule(ReactApplicationContext context) {
    super(context);
    // Building the impl registers it for activity results on this context.
    this.impl = new RNDyScanModuleImpl(context);
  }

  @Override
  @ReactMethod
  public void scanCard(ReadableMap options, Promise promise) {
    impl.scanCard(options, promise);
  }
}
