// Stand-in for React Native (not served here): a map handed over from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);

  ReadableType getType(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  String getString(String name);

  ReadableArray getArray(String name);

  ReadableMap getMap(String name);

  ReadableMapKeySetIterator keySetIterator();
}
