/*
 * Setters the SDK view manager must provide for its three string props; any of them may receive
 * null when the prop is cleared.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNGartetiaSdkViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setMode(T view, @Nullable String value);
  void setToken(T view, @Nullable String value);
  void setInstanceId(T view, @Nullable String value);
}
