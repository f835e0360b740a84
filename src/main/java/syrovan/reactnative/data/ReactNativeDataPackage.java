/*
 * Registers the data module with React Native. The info provider advertises the module under its
 * NAME. When the runtime asks getModule for that name, a new module is built around the given
 * context.
 */
package syrovan.reactnative.data;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class ReactNativeDataPackage extends TurboReactPackage {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Any other name returns null, which tells the runtime this package does not provide it.
        if (name.equals(ReactNativeDataModule.NAME)) {
            return new ReactNativeDataModule(reactContext);
        } else {
            return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();

            // The same NAME is used as the map key, the module name and the class name. The flags
            // register it as a non-Turbo module that is not initialized eagerly.
            moduleInfos.put(
                    ReactNativeDataModule.NAME,
                    new ReactModuleInfo(
                            ReactNativeDataModule.NAME,
                            ReactNativeDataModule.NAME,
                            false, // canOverrideExistingModule
                            false, // needsEagerInit
                            true, // hasConstants
                            false, // isCxxModule
                            false // isTurboModule
                    )
            );

            return moduleInfos;
        };
    }
}
