/*
 * Turns each bottom sheet prop update, which arrives as a name and an untyped value, into a call
 * on the matching typed setter of the view manager given to the constructor. A null value is first
 * replaced by a fixed default for that prop. Names not listed here fall through to the base
 * delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class BottomSheetViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & BottomSheetViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public BottomSheetViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "nativeOverlay":
        mViewManager.setNativeOverlay(view, value == null ? false : (boolean) value);
        break;
      case "maxDetentHeight":
        // A cleared height becomes NaN rather than zero.
        mViewManager.setMaxDetentHeight(view, value == null ? Double.NaN : (double) value);
        break;
      case "scrimColor":
        mViewManager.setScrimColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "index":
        // Numbers arrive boxed as Double, so the index is truncated through intValue, e.g. 2.0
        // becomes 2; a cleared index becomes 0.
        mViewManager.setIndex(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "modal":
        mViewManager.setModal(view, value == null ? false : (boolean) value);
        break;
      case "scrimOpacities":
        // Arrays are cast with no null check, so a cleared prop reaches the setter as null, which
        // the interface allows.
        mViewManager.setScrimOpacities(view, (ReadableArray) value);
        break;
      case "animateIn":
        mViewManager.setAnimateIn(view, value == null ? true : (boolean) value);
        break;
      case "disableScrollableNegotiation":
        mViewManager.setDisableScrollableNegotiation(view, value == null ? false : (boolean) value);
        break;
      case "detents":
        mViewManager.setDetents(view, (ReadableArray) value);
        break;
      case "animateContentHeight":
        mViewManager.setAnimateContentHeight(view, value == null ? true : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
