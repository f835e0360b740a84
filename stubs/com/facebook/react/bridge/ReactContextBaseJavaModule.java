// Stand-in for React Native (not served here): the base of a native module that lives in a React
// context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  /**
   * Drops the context; React Native keeps it for getReactApplicationContext.
   */
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {}

  @Override
  public void invalidate() {}
}
