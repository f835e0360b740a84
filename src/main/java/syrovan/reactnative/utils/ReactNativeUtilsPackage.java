/*
 * Registers ReactNativeUtilsModule with React Native under its NAME. getModule builds a new module
 * only when the requested name matches and returns null for any other name. The info provider
 * describes that single module so the runtime can find it. Its isTurboModule flag comes from
 * BuildConfig.IS_NEW_ARCHITECTURE_ENABLED, which is false here.
 */
package syrovan.reactnative.utils;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Package definition for this native module
 */
public class ReactNativeUtilsPackage extends TurboReactPackage {

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    if (name.equals(ReactNativeUtilsModule.NAME)) {
      return new ReactNativeUtilsModule(reactContext);
    } else {
      return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> {
      Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
      boolean isTurboModule = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
      moduleInfos.put(
        ReactNativeUtilsModule.NAME,
        new ReactModuleInfo(
          ReactNativeUtilsModule.NAME,
          ReactNativeUtilsModule.NAME,
          false, // canOverrideExistingModule
          false, // needsEagerInit
          true, // hasConstants
          false, // isCxxModule
          isTurboModule // isTurboModule
      ));
      return moduleInfos;
    };
  }
}
