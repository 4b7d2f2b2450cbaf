/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** The context views are created with: the activity's, tied to the application's React context. */
public class ThemedReactContext extends ReactContext {
  private final ReactApplicationContext reactApplicationContext;

  public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
    super(base);
    this.reactApplicationContext = reactApplicationContext;
  }

  public ReactApplicationContext getReactApplicationContext() { return reactApplicationContext; }

  @Override public android.app.Activity getCurrentActivity() { return reactApplicationContext.getCurrentActivity(); }
  @Override public void emitToJS(String eventName, Object data) { reactApplicationContext.emitToJS(eventName, data); }
}
