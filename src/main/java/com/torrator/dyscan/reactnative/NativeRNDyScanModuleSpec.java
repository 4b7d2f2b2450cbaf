/*
 * Abstract base for the React Native module registered as RNDyScanModule, which is also a
 * TurboModule; getName reports that name, and subclasses supply the promise-based scanCard.
 */
package com.torrator.dyscan.reactnative;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/** @noinspection ALL*/
public abstract class NativeRNDyScanModuleSpec extends ReactContextBaseJavaModule implements TurboModule {

  public static final String NAME = "RNDyScanModule";

  public NativeRNDyScanModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * The method returns nothing, so the promise is the only channel back to JavaScript.
   */
  @ReactMethod
  public abstract void scanCard(ReadableMap options, Promise promise);
}
