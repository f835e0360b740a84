/*
 * Boots the app through Robolectric and checks three things: exactly seven native modules by name,
 * the main component name, and that the React context tracks the activity through its lifecycle.
 */
package expo.d.tangrenjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  @Test
  public void startCreatesEveryModuleAndFollowsTheActivity() {
    ActivityController<MainActivity> activity = TestApp.start();
    ReactApplicationContext context = TestApp.context();
    // A TreeSet equals Set.of when the contents match, so the order in which modules were created
    // does not matter.
    Set<String> names = new TreeSet<>();
    for (NativeModule module : context.getNativeModules()) {
      names.add(module.getName());
    }
    assertEquals(Set.of("BlobModule", "ReactNativeCrypto", "ReactNativeData", "ReactNativeFs",
        "ReactNativeHttp", "ReactNativeUi", "ReactNativeUtils"), names);
    assertEquals("Expo", activity.get().getMainComponentName());
    assertSame(activity.get(), context.getCurrentActivity());
    // Driving the activity through pause, stop and destroy must clear the context's current
    // activity.
    activity.pause().stop().destroy();
    assertNull(context.getCurrentActivity());
  }
}
