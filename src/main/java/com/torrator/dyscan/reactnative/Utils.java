/*
 * Sends a named view event and its payload to JavaScript through the Fabric UI manager.
 */
package com.torrator.dyscan.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.fabric.FabricUIManager;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.common.UIManagerType;

public class Utils {
    public static void dispatchEvent(ReactContext reactContext, int viewId, String eventName, WritableMap arguments) {
        // Requires the context to have a Fabric UI manager; it is looked up on every call, not
        // cached.
        FabricUIManager uiManager = (FabricUIManager) UIManagerHelper.getUIManager(reactContext, UIManagerType.FABRIC);
        uiManager.receiveEvent(viewId, eventName, arguments);
    }
}
