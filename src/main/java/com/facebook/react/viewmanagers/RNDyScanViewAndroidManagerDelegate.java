/*
 * Bridges React Native's string-keyed prop and command dispatch to the typed methods of a view
 * manager that implements the DyScan interface. setProperty casts each known prop's raw value and
 * calls its setter, and receiveCommand calls the matching no-argument method.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * Routes DyScan props by name to typed setters, and commands by name. Any other prop name goes to
 * the base delegate.
 */
public class RNDyScanViewAndroidManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RNDyScanViewAndroidManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RNDyScanViewAndroidManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // A null value means the prop is unset, so each case substitutes its default.
    switch (propName) {
      case "awaitScanStorage":
        // Booleans arrive boxed and are unboxed by the cast; a value of any other type throws
        // ClassCastException.
        mViewManager.setAwaitScanStorage(view, value == null ? false : (boolean) value);
        break;
      case "enableSidewaysScanning":
        mViewManager.setEnableSidewaysScanning(view, value == null ? false : (boolean) value);
        break;
      case "showCorners":
        mViewManager.setShowCorners(view, value == null ? true : (boolean) value);
        break;
      case "cornerThickness":
        // Numeric props are cast to Double and narrowed to float, so 15.0 becomes 15f; an unset
        // thickness falls back to 15.
        mViewManager.setCornerThickness(view, value == null ? 15f : ((Double) value).floatValue());
        break;
      case "cornerInactiveColor":
        // Colour props stay as strings, and null passes straight through, leaving the setter to
        // decide what unset means.
        mViewManager.setCornerInactiveColor(view, value == null ? null : (String) value);
        break;
      case "cornerCompletedColor":
        mViewManager.setCornerCompletedColor(view, value == null ? null : (String) value);
        break;
      case "bgColor":
        mViewManager.setBgColor(view, value == null ? null : (String) value);
        break;
      case "showTorratorLogo":
        mViewManager.setShowTorratorLogo(view, value == null ? true : (boolean) value);
        break;
      case "bgOpacity":
        // An unset opacity defaults to 0.5f, halfway between transparent and opaque.
        mViewManager.setBgOpacity(view, value == null ? 0.5f : ((Double) value).floatValue());
        break;
      case "lightTorchWhenDark":
        mViewManager.setLightTorchWhenDark(view, value == null ? true : (boolean) value);
        break;
      case "vibrateOnCompletion":
        mViewManager.setVibrateOnCompletion(view, value == null ? true : (boolean) value);
        break;
      case "showCardOverlay":
        mViewManager.setShowCardOverlay(view, value == null ? true : (boolean) value);
        break;
      case "expectedBIN":
        // expectedBIN and expectedLastFourDigits are passed on as raw strings; no format check
        // happens here.
        mViewManager.setExpectedBIN(view, value == null ? null : (String) value);
        break;
      case "expectedLastFourDigits":
        mViewManager.setExpectedLastFourDigits(view, value == null ? null : (String) value);
        break;
      case "needsReview":
        mViewManager.setNeedsReview(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // Command args are ignored. An unknown command name matches no case and does nothing, unlike
    // setProperty, which falls back to the base delegate.
    switch (commandName) {
      case "onPermissionsGranted":
        mViewManager.onPermissionsGranted(view);
        break;
      case "onResume":
        mViewManager.onResume(view);
        break;
      case "shutdown":
        mViewManager.shutdown(view);
        break;
    }
  }
}
