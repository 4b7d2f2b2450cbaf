/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.fabric.FabricUIManager;

public class UIManagerHelper {
  /** The new architecture is on: every context answers with the Fabric UI manager that routes to its host. */
  public static Object getUIManager(ReactContext context, int uiManagerType) {
    return new FabricUIManager(context);
  }
}
