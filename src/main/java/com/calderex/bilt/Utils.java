/*
 * Copies a parsed JSON object into a React Native WritableMap so it can cross the bridge,
 * recursing into nested objects.
 */
package com.calderex.bilt;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

  private Utils() {}

  public static WritableMap toWritableMap(JSONObject object) throws JSONException {
    WritableMap map = Arguments.createMap();
    Iterator<String> iter = object.keys();
    while (iter.hasNext()) {
      String key = iter.next();
      Object value = object.get(key);

      // Only nested objects, strings, ints, doubles and booleans are copied; any other value, such
      // as an array or JSONObject.NULL, leaves its key out of the map.
      if (value instanceof JSONObject) {
        map.putMap(key, toWritableMap((JSONObject) value));
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      }
    }

    return map;
  }
}
