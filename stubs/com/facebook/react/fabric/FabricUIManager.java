/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.fabric;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/** Delivers view events to JavaScript: the host's listeners get them as "&lt;event&gt;" with the view's tag. */
public class FabricUIManager {
  private final ReactContext context;

  public FabricUIManager(ReactContext context) { this.context = context; }

  public void receiveEvent(int reactTag, String eventName, WritableMap params) {
    Map<String, Object> event = new HashMap<>();
    event.put("target", reactTag);
    event.put("data", params == null ? null : params.toHashMap());
    context.emitToJS(eventName, event);
  }
}
