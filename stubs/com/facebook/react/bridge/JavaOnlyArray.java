// Stand-in for React Native (not served here): a WritableArray backed by a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no pushBoolean or pushNull, which React Native's WritableArray offers, so a boolean or null
 * can't be pushed here.
 */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> mBackingList = new ArrayList<>();

  @Override
  public int size() {
    return mBackingList.size();
  }

  @Override
  public ReadableType getType(int index) {
    return ReadableType.of(mBackingList.get(index));
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) mBackingList.get(index);
  }

  @Override
  public double getDouble(int index) {
    return ((Number) mBackingList.get(index)).doubleValue();
  }

  @Override
  public int getInt(int index) {
    return ((Number) mBackingList.get(index)).intValue();
  }

  @Override
  public String getString(int index) {
    return (String) mBackingList.get(index);
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) mBackingList.get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) mBackingList.get(index);
  }

  @Override
  public void pushInt(int value) {
    mBackingList.add(value);
  }

  @Override
  public void pushDouble(double value) {
    mBackingList.add(value);
  }

  @Override
  public void pushString(String value) {
    mBackingList.add(value);
  }

  @Override
  public void pushArray(ReadableArray array) {
    mBackingList.add(array);
  }

  @Override
  public void pushMap(ReadableMap map) {
    mBackingList.add(map);
  }

  @Override
  public String toString() {
    return mBackingList.toString();
  }
}
