/*
 * Declares every method the module exposes to JavaScript as an abstract contract over
 * ReactContextBaseJavaModule, which ReactNativeUtilsModule implements. Numeric parameters and
 * results are doubles because JavaScript numbers cross the bridge that way. sendIntent alone takes
 * a Promise and returns nothing.
 */
package syrovan.reactnative.utils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

/**
 * Package-private, so only classes in this package can extend it; the constructor hands the
 * context to the base module, which makes it available through getReactApplicationContext.
 */
abstract class ReactNativeUtilsSpec extends ReactContextBaseJavaModule {
  ReactNativeUtilsSpec(ReactApplicationContext context) {
    super(context);
  }

  public abstract void exitApp();

  public abstract void restartApp();

  public abstract void restartActivity();

  public abstract void moveTaskToBack();

  public abstract void sendKeyEvent(double action, double keyCode);

  public abstract void simulateKeyEvent(double action, double keyCode);

  public abstract void sendIntent(ReadableMap map, Promise promise);

  /**
   * Returns true only after the cropped and scaled JPEG has been written to targetPath.
   */
  public abstract boolean resizeImage(String sourcePath, double width, double height, double quality, String targetPath);

  public abstract double getGlobalSettings(String key);

  public abstract double getSecureSettings(String key);

  public abstract WritableArray getLocales();

  public abstract double getResourcesIdentifier(String name, String defType, String defPackage);

  public abstract double getResourcesInteger(double id);

  public abstract double getResourcesFloat(double id);

  public abstract boolean getResourcesBoolean(double id);

  public abstract String getResourcesString(double id);

  public abstract double getResourcesDimension(double id);

  public abstract double getResourcesDimensionPixelOffset(double id);

  public abstract double getResourcesDimensionPixelSize(double id);

  public abstract String getActivityClassName();
}
