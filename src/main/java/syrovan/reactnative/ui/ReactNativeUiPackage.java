/*
 * Registers the UI module with React Native. getModule builds a ReactNativeUiModule when asked for
 * its name, and the info provider tells the runtime that this name exists and is a non-Turbo
 * native module.
 */
package syrovan.reactnative.ui;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class ReactNativeUiPackage extends TurboReactPackage {
	@Override
	public NativeModule getModule (String name, ReactApplicationContext reactContext) {
		// Any other name returns null, meaning this package does not provide that module.
		if (name.equals(ReactNativeUiModule.NAME)) {
			return new ReactNativeUiModule(reactContext);
		}

		return null;
	}

	@Override
	public ReactModuleInfoProvider getReactModuleInfoProvider () {
		// The provider builds a fresh one-entry map on each call, and its key must match the name
		// getModule accepts.
		return () -> {
			final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
			moduleInfos.put(
					ReactNativeUiModule.NAME,
					new ReactModuleInfo(
							ReactNativeUiModule.NAME,
							ReactNativeUiModule.NAME,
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
