/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's context: the current activity, activity-result listeners, and JavaScript modules (events). */
public class ReactContext extends ContextWrapper {
  /** Where events emitted to JavaScript go (the host's listeners). */
  public interface JSEventSink {
    void onEvent(String eventName, Object data);
  }

  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<JSEventSink> eventSinks = new CopyOnWriteArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() { return currentActivity; }
  /** A React instance is running as long as the host that made this context exists. */
  public boolean hasActiveReactInstance() { return true; }
  public void setCurrentActivity(Activity activity) { currentActivity = activity; }

  public void addActivityEventListener(ActivityEventListener listener) { activityEventListeners.add(listener); }

  /** Hands an activity result to every registered listener, as the host does. */
  public void onActivityResult(Activity activity, int requestCode, int resultCode, android.content.Intent data) {
    for (ActivityEventListener l : activityEventListeners) l.onActivityResult(activity, requestCode, resultCode, data);
  }

  public void addEventSink(JSEventSink sink) { eventSinks.add(sink); }

  /** Emits an event to JavaScript: every host listener receives it. */
  public void emitToJS(String eventName, Object data) {
    for (JSEventSink s : eventSinks) s.onEvent(eventName, data);
  }

  @SuppressWarnings("unchecked")
  public <T> T getJSModule(Class<T> jsInterface) {
    if (jsInterface == com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      return (T) (com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter) this::emitToJS;
    }
    throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
  }
}
