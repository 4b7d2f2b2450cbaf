/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() { return new JavaOnlyMap(); }
  public static WritableArray createArray() { return new JavaOnlyArray(); }
}
