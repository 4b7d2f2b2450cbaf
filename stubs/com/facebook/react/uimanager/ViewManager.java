/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Creates a native view by the manager's JS name and applies props as the host would: through the manager's delegate
 * when it has one (the new architecture), else through its {@code @ReactProp} setters.
 */
public abstract class ViewManager<T extends View, C extends LayoutShadowNode> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  protected ViewManagerDelegate<T> getDelegate() { return null; }

  public Map<String, Integer> getCommandsMap() { return null; }

  public Map<String, Object> getExportedCustomDirectEventTypeConstants() { return null; }

  public void receiveCommand(T root, String commandId, ReadableArray args) {
    ViewManagerDelegate<T> delegate = getDelegate();
    if (delegate != null) delegate.receiveCommand(root, commandId, args);
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {}

  public T createView(int reactTag, ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    return view;
  }

  /** Applies one prop; value is a bridge value (Double, Boolean, String, ReadableMap, ReadableArray or null). */
  public void updateProperty(T view, String name, Object value) {
    ViewManagerDelegate<T> delegate = getDelegate();
    if (delegate != null) {
      delegate.setProperty(view, name, value);
      return;
    }
    for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        ReactProp prop = m.getAnnotation(ReactProp.class);
        if (prop == null || !prop.name().equals(name)) continue;
        try {
          m.setAccessible(true);
          m.invoke(this, view, convert(m.getParameterTypes()[1], value, prop));
        } catch (ReflectiveOperationException e) {
          throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
        return;
      }
    }
  }

  private static Object convert(Class<?> type, Object value, ReactProp prop) {
    if (type == boolean.class) return value == null ? prop.defaultBoolean() : value;
    if (type == int.class) return value == null ? prop.defaultInt() : ((Number) value).intValue();
    if (type == float.class) return value == null ? prop.defaultFloat() : ((Number) value).floatValue();
    if (type == double.class) return value == null ? prop.defaultDouble() : ((Number) value).doubleValue();
    if (type == Integer.class) return value == null ? null : ((Number) value).intValue();
    if (type == Float.class) return value == null ? null : ((Number) value).floatValue();
    return value;
  }
}
