/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.bridge;

import android.content.Context;

/** Colors arrive from JavaScript as numbers (ARGB ints, processed by processColor). */
public class ColorPropConverter {
  public static Integer getColor(Object value, Context context) {
    if (value == null) return null;
    if (value instanceof Number) return ((Number) value).intValue();
    throw new IllegalArgumentException("Unrecognized color: " + value);
  }
}
