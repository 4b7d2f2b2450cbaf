/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

/** Handles the props every view has; generated delegates hand it the names they do not know. */
public class BaseViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode>>
    implements ViewManagerDelegate<T> {
  protected final U mViewManager;

  public BaseViewManagerDelegate(U viewManager) {
    mViewManager = viewManager;
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "opacity":
        view.setAlpha(value == null ? 1f : ((Number) value).floatValue());
        break;
      case "backgroundColor":
        view.setBackgroundColor(value == null ? 0 : ((Number) value).intValue());
        break;
      case "testID":
        view.setTag(value);
        break;
      default:
        break;
    }
  }

  @Override
  public void receiveCommand(T view, String commandName, ReadableArray args) {}
}
