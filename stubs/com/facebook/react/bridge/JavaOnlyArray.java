/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** A bridge array backed by a plain Java list. */
public class JavaOnlyArray implements WritableArray {
  final List<Object> values = new ArrayList<>();

  /**
   * Nested maps and lists are wrapped and numbers become Double, whereas React Native's
   * JavaOnlyArray.from copies the list unchanged.
   */
  public static JavaOnlyArray from(List<?> list) {
    JavaOnlyArray a = new JavaOnlyArray();
    for (Object v : list) a.values.add(JavaOnlyMap.wrap(v));
    return a;
  }

  @Override public int size() { return values.size(); }
  @Override public boolean isNull(int index) { return values.get(index) == null; }
  @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
  @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) values.get(index)).intValue(); }
  @Override public String getString(int index) { return (String) values.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
  @Override public ReadableType getType(int index) { return JavaOnlyMap.typeOf(values.get(index)); }

  /**
   * Nested bridge maps and arrays are unwrapped into plain collections here, whereas React
   * Native's JavaOnlyArray.toArrayList returns a shallow copy of its list.
   */
  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> out = new ArrayList<>();
    for (Object v : values) out.add(JavaOnlyMap.unwrap(v));
    return out;
  }

  @Override public void pushNull() { values.add(null); }
  @Override public void pushBoolean(boolean value) { values.add(value); }
  @Override public void pushDouble(double value) { values.add(value); }
  @Override public void pushInt(int value) { values.add((double) value); }
  @Override public void pushString(String value) { values.add(value); }
  @Override public void pushArray(ReadableArray array) { values.add(array); }
  @Override public void pushMap(ReadableMap map) { values.add(map); }

  @Override public boolean equals(Object o) { return o instanceof JavaOnlyArray && values.equals(((JavaOnlyArray) o).values); }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
