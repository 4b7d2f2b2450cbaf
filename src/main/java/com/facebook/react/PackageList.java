/*
 * Supplies React Native with the native packages to register. Each getPackages call builds a fresh
 * ArrayList of four new package instances, so callers get their own mutable list they can extend.
 */
package com.facebook.react;

import android.app.Application;

import expo.modules.ExpoModulesPackage;

import java.util.ArrayList;
import java.util.Arrays;

/** The autolinked packages (as React Native's autolinking generates this file). */
public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new com.torrator.dyscan.reactnative.RNDyScanPackage(),
      new com.velrivia.reactnative.FlexPackage(),
      new ExpoModulesPackage(),
      new com.gartetia.sdk.rn.android.GartetiaSdkPackage()
    ));
  }
}
