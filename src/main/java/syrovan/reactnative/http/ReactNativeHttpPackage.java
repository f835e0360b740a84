/*
 * Registers the HTTP module with React Native. getModule creates a new module instance only when
 * asked for the module's name and returns null for any other name, while the info provider reports
 * one entry for that name. The entry's TurboModule flag comes from the generated build config,
 * which is false. The entry also marks the module as having constants, not eagerly initialized,
 * and unable to override an existing module of the same name.
 */
package syrovan.reactnative.http;

import androidx.annotation.Nullable;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class ReactNativeHttpPackage extends TurboReactPackage {
    @Nullable
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        if (name.equals(ReactNativeHttpModule.NAME)) {
            return new ReactNativeHttpModule(reactContext);
        } else {
            return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return () -> {
            final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
            boolean isTurboModule = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
            moduleInfos.put(
                    ReactNativeHttpModule.NAME,
                    new ReactModuleInfo(
                            ReactNativeHttpModule.NAME,
                            ReactNativeHttpModule.NAME,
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
