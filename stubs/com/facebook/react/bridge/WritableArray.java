// Stand-in for React Native (not served here): an array handed back to JS.
package com.facebook.react.bridge;

/**
 * Unlike React Native's WritableArray, this stub has no pushBoolean or pushNull.
 */
public interface WritableArray extends ReadableArray {
  void pushInt(int value);

  void pushDouble(double value);

  void pushString(String value);

  void pushArray(ReadableArray array);

  void pushMap(ReadableMap map);
}
