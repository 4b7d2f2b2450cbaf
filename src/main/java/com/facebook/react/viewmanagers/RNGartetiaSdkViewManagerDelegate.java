/*
 * Hands the three SDK view props to the typed setters of the view manager given at construction,
 * casting each raw value to String.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * Routes Gartetia props by name. Any other name goes to the base delegate.
 */
public class RNGartetiaSdkViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RNGartetiaSdkViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RNGartetiaSdkViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "mode":
        // Casting null to String does not throw, so a cleared mode reaches the setter as null, the
        // same as a cleared token or instance id.
        mViewManager.setMode(view, (String) value);
        break;
      case "token":
        mViewManager.setToken(view, value == null ? null : (String) value);
        break;
      case "instanceId":
        mViewManager.setInstanceId(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
