/*
 * Registers the crypto module with React Native. getModule creates a new module instance when
 * asked for its name and returns null for any other. The info provider describes that single
 * module so the runtime knows it exists before creating it.
 */
package syrovan.reactnative.crypto;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class ReactNativeCryptoPackage extends TurboReactPackage {
  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    if (name.equals(ReactNativeCryptoModule.NAME)) {
      return new ReactNativeCryptoModule(reactContext);
    } else {
      return null;
    }
  }

  /**
   * Builds a one-entry map keyed by NAME. isTurboModule comes from BuildConfig, which sets it to
   * false here, so the module is described as a classic bridge module.
   */
  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> {
      final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
      boolean isTurboModule = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
      moduleInfos.put(
              ReactNativeCryptoModule.NAME,
              new ReactModuleInfo(
                      ReactNativeCryptoModule.NAME,
                      ReactNativeCryptoModule.NAME,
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
