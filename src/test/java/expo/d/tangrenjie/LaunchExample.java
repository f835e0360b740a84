/*
 * Asserts nothing. It starts the app and prints the main component and every native module name,
 * to show what a launch sets up.
 */
package expo.d.tangrenjie;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
  @Test
  public void launch() {
    MainActivity activity = TestApp.start().get();
    System.out.println("Main component: " + activity.getMainComponentName());
    for (NativeModule module : TestApp.context().getNativeModules()) {
      System.out.println("Native module: " + module.getName());
    }
  }
}
