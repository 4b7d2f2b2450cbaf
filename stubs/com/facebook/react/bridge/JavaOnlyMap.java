/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A bridge map backed by a plain Java map; numbers are held as Double, as JavaScript sends them. */
public class JavaOnlyMap implements WritableMap {
  final Map<String, Object> values = new LinkedHashMap<>();

  /** Wraps plain maps, lists, numbers, strings and booleans (e.g. parsed JSON) as bridge values. */
  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap m = new JavaOnlyMap();
    for (Map.Entry<String, ?> e : map.entrySet()) m.values.put(e.getKey(), wrap(e.getValue()));
    return m;
  }

  @SuppressWarnings("unchecked")
  static Object wrap(Object v) {
    if (v instanceof Map) return from((Map<String, ?>) v);
    if (v instanceof List) return JavaOnlyArray.from((List<?>) v);
    if (v instanceof Number) return ((Number) v).doubleValue();
    return v;
  }

  static Object unwrap(Object v) {
    if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
    if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
    return v;
  }

  static ReadableType typeOf(Object v) {
    if (v == null) return ReadableType.Null;
    if (v instanceof Boolean) return ReadableType.Boolean;
    if (v instanceof Number) return ReadableType.Number;
    if (v instanceof String) return ReadableType.String;
    if (v instanceof ReadableMap) return ReadableType.Map;
    if (v instanceof ReadableArray) return ReadableType.Array;
    throw new IllegalArgumentException("Not a bridge value: " + v.getClass());
  }

  private Object need(String name) {
    if (!values.containsKey(name)) throw new NoSuchKeyException(name);
    return values.get(name);
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public boolean isNull(String name) { return values.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) need(name); }
  @Override public double getDouble(String name) { return ((Number) need(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) need(name)).intValue(); }
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
  @Override public ReadableType getType(String name) { return typeOf(values.get(name)); }

  /**
   * Nested bridge maps and arrays are unwrapped into HashMap and ArrayList, whereas React Native's
   * JavaOnlyMap.toHashMap returns a shallow copy of its map.
   */
  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> out = new HashMap<>();
    for (Map.Entry<String, Object> e : values.entrySet()) out.put(e.getKey(), unwrap(e.getValue()));
    return out;
  }

  @Override public void putNull(String key) { values.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putDouble(String key, double value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, (double) value); }
  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  @Override public boolean equals(Object o) { return o instanceof JavaOnlyMap && values.equals(((JavaOnlyMap) o).values); }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
