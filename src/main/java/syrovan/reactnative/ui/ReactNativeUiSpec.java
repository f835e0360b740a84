/*
 * Declares the JavaScript-facing contract that ReactNativeUiModule implements, as an abstract
 * ReactContextBaseJavaModule. Numeric parameters and results are double because JavaScript numbers
 * reach native code as doubles; the implementation truncates them to int where Android expects
 * one. Methods ending in Async report their outcome through a Promise, while the others return
 * directly.
 */
package syrovan.reactnative.ui;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;

abstract class ReactNativeUiSpec extends ReactContextBaseJavaModule {
	/**
	 * Passes the context to the base class, which holds it for getReactApplicationContext.
	 */
	ReactNativeUiSpec(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	public abstract double getUiMode ();
	public abstract double getNavigationMode ();
	public abstract void getDecorViewLocationsAsync (Promise promice);
	public abstract WritableMap getDecorViewLocations ();
	public abstract void getDisplayCutoutInsetsAsync (Promise promise);
	public abstract WritableMap getDisplayCutoutInsets ();
	public abstract void setCutoutMode (double mode);
	public abstract void setCutoutModeAsync (double mode, Promise promise);
	public abstract void setStatusBarBackgroundColor (String color);
	public abstract void setStatusBarBackgroundColorAsync (String color, Promise promise);
	public abstract void setNavigationBarBackgroundColor (String color);
	public abstract void setNavigationBarBackgroundColorAsync (String color, Promise promise);
	public abstract void setSystemUiVisibility (double flag);
	public abstract void setSystemUiVisibilityAsync (double flag, Promise promise);
	public abstract double getRotation ();
	public abstract void setOrientation (double orientation);
	public abstract void setOrientationAsync (double orientation, Promise promise);
	/**
	 * Returns only whether the listener started; rotation changes then arrive as
	 * orientationChanged events rather than through this call.
	 */
	public abstract boolean startOrientationListener ();
	public abstract void setSystemBarsBehavior (double behavior);
}
