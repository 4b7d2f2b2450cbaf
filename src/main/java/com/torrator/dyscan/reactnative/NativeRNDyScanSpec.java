/*
 * Abstract base for the React Native module registered as RNDyScan, also a TurboModule; subclasses
 * supply init and three promise-based queries that JavaScript calls through the bridge.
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
public abstract class NativeRNDyScanSpec extends ReactContextBaseJavaModule implements TurboModule {

  public static final String NAME = "RNDyScan";

  public NativeRNDyScanSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * It returns nothing and takes no promise, so JavaScript gets no signal of success or failure
   * from init.
   */
  @ReactMethod
  public abstract void init(ReadableMap token);

  @ReactMethod
  public abstract void isEuVersion(Promise promise);

  @ReactMethod
  public abstract void isFraudVersion(Promise promise);

  @ReactMethod
  public abstract void isDeviceSupported(Promise promise);
}
