/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.uimanager.common;

public class UIManagerType {
  public static final int LEGACY = 1;
  public static final int FABRIC = 2;
}
