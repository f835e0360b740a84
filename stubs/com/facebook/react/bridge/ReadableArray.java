// Stand-in for React Native (not served here): an array handed over from JS.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  ReadableType getType(int index);

  boolean getBoolean(int index);

  double getDouble(int index);

  int getInt(int index);

  String getString(int index);

  ReadableArray getArray(int index);

  ReadableMap getMap(int index);
}
