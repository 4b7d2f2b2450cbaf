/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
  public static <K, V> Map<K, V> of(K k1, V v1) {
    Map<K, V> m = new HashMap<>(); m.put(k1, v1); return m;
  }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
    Map<K, V> m = of(k1, v1); m.put(k2, v2); return m;
  }
  public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
    Map<K, V> m = of(k1, v1, k2, v2); m.put(k3, v3); return m;
  }
}
