// Stand-in for React Native (not served here): a set of native modules that an app registers.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Lacks createViewManagers, which React Native's ReactPackage also declares.
 */
public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
