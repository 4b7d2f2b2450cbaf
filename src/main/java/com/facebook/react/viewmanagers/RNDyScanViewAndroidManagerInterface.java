/*
 * Contract for the scanner view manager: fifteen prop setters and three commands that take no
 * value. Colors arrive as strings and thickness and opacity as floats, so parsing and scaling are
 * left to the implementer. The manager runs onPermissionsGranted, onResume and shutdown from
 * integer command ids rather than from props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNDyScanViewAndroidManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setAwaitScanStorage(T view, boolean value);
  void setEnableSidewaysScanning(T view, boolean value);
  void setShowCorners(T view, boolean value);
  void setCornerThickness(T view, float value);
  void setCornerInactiveColor(T view, @Nullable String value);
  void setCornerCompletedColor(T view, @Nullable String value);
  void setBgColor(T view, @Nullable String value);
  void setShowTorratorLogo(T view, boolean value);
  void setBgOpacity(T view, float value);
  void setLightTorchWhenDark(T view, boolean value);
  void setVibrateOnCompletion(T view, boolean value);
  void setShowCardOverlay(T view, boolean value);
  void setExpectedBIN(T view, @Nullable String value);
  void setExpectedLastFourDigits(T view, @Nullable String value);
  void setNeedsReview(T view, boolean value);
  void onPermissionsGranted(T view);
  void onResume(T view);
  void shutdown(T view);
}
