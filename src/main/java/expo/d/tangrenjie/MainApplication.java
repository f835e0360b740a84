/*
 * Sets up React Native for the whole app process. The host's package list decides which native
 * modules JS can reach: one core package plus six more. onCreate passes the host's instance
 * manager to ReactNativeFlipper once the platform has created the application.
 */
package expo.d.tangrenjie;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

import syrovan.reactnative.crypto.ReactNativeCryptoPackage;
import syrovan.reactnative.data.ReactNativeDataPackage;
import syrovan.reactnative.fs.ReactNativeFsPackage;
import syrovan.reactnative.http.ReactNativeHttpPackage;
import syrovan.reactnative.ui.ReactNativeUiPackage;
import syrovan.reactnative.utils.ReactNativeUtilsPackage;

public class MainApplication extends Application implements ReactApplication {

  /**
   * There is one host per application object. It is built with the object and returned unchanged
   * by getReactNativeHost, so every caller shares the same instance manager.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
          return Arrays.asList(
              new MainReactPackage(),
              new ReactNativeCryptoPackage(),
              new ReactNativeDataPackage(),
              new ReactNativeFsPackage(),
              new ReactNativeHttpPackage(),
              new ReactNativeUiPackage(),
              new ReactNativeUtilsPackage());
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
