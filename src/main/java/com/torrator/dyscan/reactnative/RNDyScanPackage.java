/*
 * Registers two native modules and one view manager with React Native, making new instances on
 * each call.
 */
package com.torrator.dyscan.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the card scan modules and the scan view with React Native.
 */
public class RNDyScanPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Both modules share the given context; Arrays.asList gives a list of fixed size.
    return Arrays.<NativeModule>asList(new RNDyScan(reactContext), new RNDyScanModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    // An immutable list holding a single new view manager.
    return Collections.<ViewManager<?, ?>>singletonList(new RNDyScanViewManager());
  }
}
