// Stand-in for React Native (not served here): a module that JS reaches by its name, invalidated
// when its React context is torn down.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void invalidate();
}
