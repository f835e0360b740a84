/*
 * Hosts the React Native component registered as "Expo" inside an Android activity through the
 * default delegate.
 */
package expo.d.tangrenjie;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public class MainActivity extends ReactActivity {

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // Fabric rendering is enabled exactly when the default new-architecture entry point reports
    // it.
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected String getMainComponentName() {
    return "Expo";
  }
}
