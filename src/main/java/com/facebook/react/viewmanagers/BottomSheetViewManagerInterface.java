/*
 * Declares the typed setters a bottom sheet view manager must implement, one for each prop the
 * delegate routes. Only the nullable parameters can receive null from the delegate; each primitive
 * gets a default instead.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface BottomSheetViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setNativeOverlay(T view, boolean value);
  void setMaxDetentHeight(T view, double value);
  void setScrimColor(T view, @Nullable Integer value);
  void setIndex(T view, int value);
  void setModal(T view, boolean value);
  void setScrimOpacities(T view, @Nullable ReadableArray value);
  void setAnimateIn(T view, boolean value);
  void setDisableScrollableNegotiation(T view, boolean value);
  void setDetents(T view, @Nullable ReadableArray value);
  void setAnimateContentHeight(T view, boolean value);
}
