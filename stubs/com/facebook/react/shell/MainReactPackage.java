// Stand-in for React Native (not served here): React Native's own package, here serving only the
// BlobModule that the project's modules use.
package com.facebook.react.shell;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.modules.blob.BlobModule;

import java.util.Collections;

public class MainReactPackage extends TurboReactPackage {
  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    return name.equals(BlobModule.NAME) ? new BlobModule(reactContext) : null;
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> Collections.singletonMap(BlobModule.NAME,
        new ReactModuleInfo(BlobModule.NAME, BlobModule.class.getName(), false, false, false, false, false));
  }
}
