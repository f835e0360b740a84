/*
 * Exercises the UI module against a Robolectric MainActivity: each test calls a synchronous reader
 * or setter, then its Async twin, and checks the window, decor view or display. Async methods
 * settle only once the main looper runs, which idled does, and several sync setters also need an
 * idle before their effect shows. Once the activity is destroyed, each Async method tested here
 * rejects with "activity is null". The orientation listener is driven through sensor shadows and
 * checked in the ReactNativeJS log, where emitted events appear.
 */
package syrovan.reactnative.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;

import expo.d.tangrenjie.MainActivity;
import expo.d.tangrenjie.TestApp;
import expo.d.tangrenjie.TestApp.RecordingPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
  private ActivityController<MainActivity> controller;
  private Activity activity;
  private ReactNativeUiModule ui;

  @Before
  public void start() {
    // start returns the controller that tests use to push the activity through pause, stop and
    // destroy.
    controller = TestApp.start();
    activity = controller.get();
    ui = TestApp.context().getNativeModule(ReactNativeUiModule.class);
  }

  /**
   * Runs every queued main-thread task, then fails if the promise is still unsettled, so a missing
   * resolve or reject shows up here rather than as a null value.
   */
  private static RecordingPromise idled(RecordingPromise promise) {
    shadowOf(getMainLooper()).idle();
    assertTrue(promise.isSettled());
    return promise;
  }

  @Test
  public void readsUiAndNavigationModes() {
    RuntimeEnvironment.setQualifiers("+night");
    // Only the night bits are compared, since uiMode also holds type bits.
    assertEquals(Configuration.UI_MODE_NIGHT_YES, (int) ui.getUiMode() & Configuration.UI_MODE_NIGHT_MASK);
    int id = activity.getResources().getIdentifier("config_navBarInteractionMode", "integer", "android");
    // The expected value is the platform's navigation-mode integer when that resource exists,
    // otherwise 0; the module returns a double, hence the delta.
    assertEquals(id > 0 ? activity.getResources().getInteger(id) : 0, ui.getNavigationMode(), 0);
  }

  @Test
  public void locatesTheDecorViewUntilTheActivityIsGone() {
    View decorView = activity.getWindow().getDecorView();
    Rect frame = new Rect();
    decorView.getWindowVisibleDisplayFrame(frame);
    RecordingPromise async = new RecordingPromise();
    ui.getDecorViewLocationsAsync(async);
    // The sync and async results must both match the display metrics, the decor view's width and
    // the visible display frame.
    for (ReadableMap locations : new ReadableMap[] {ui.getDecorViewLocations(), (ReadableMap) idled(async).value}) {
      ReadableMap display = locations.getMap("display");
      assertEquals(activity.getResources().getDisplayMetrics().heightPixels, display.getInt("height"));
      assertEquals(activity.getResources().getDisplayMetrics().density, display.getDouble("scale"), 0.001);
      assertEquals(decorView.getWidth(), locations.getMap("view").getInt("width"));
      assertEquals(frame.bottom, locations.getMap("frame").getInt("bottom"));
    }

    controller.pause().stop().destroy();
    // After destroy the synchronous read returns null instead of throwing.
    assertNull(ui.getDecorViewLocations());
    RecordingPromise[] gone = {new RecordingPromise(), new RecordingPromise(), new RecordingPromise(),
        new RecordingPromise(), new RecordingPromise()};
    ui.getDecorViewLocationsAsync(gone[0]);
    ui.setCutoutModeAsync(0, gone[1]);
    ui.setStatusBarBackgroundColorAsync("#ff0000", gone[2]);
    ui.setNavigationBarBackgroundColorAsync("#ff0000", gone[3]);
    ui.setSystemUiVisibilityAsync(0, gone[4]);
    for (RecordingPromise promise : gone) {
      assertEquals("activity is null", idled(promise).rejection);
    }
  }

  @Test
  public void readsCutoutInsetsAndSetsCutoutMode() {
    // Robolectric's display has no cutout.
    assertNull(ui.getDisplayCutoutInsets());
    // Unlike the sync call, which returns null without a cutout, the async one resolves with zero
    // insets.
    RecordingPromise insets = new RecordingPromise();
    ui.getDisplayCutoutInsetsAsync(insets);
    assertEquals(0, ((ReadableMap) idled(insets).value).getInt("top"));

    // The attribute is read only after idling; 1 and 3 are the values of the SHORT_EDGES and
    // ALWAYS constants passed in.
    ui.setCutoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    shadowOf(getMainLooper()).idle();
    assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    RecordingPromise promise = new RecordingPromise();
    ui.setCutoutModeAsync(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, promise);
    idled(promise);
    assertEquals(3, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
  }

  @Test
  public void colorsTheBars() {
    ui.setStatusBarBackgroundColor("#ff0000");
    ui.setNavigationBarBackgroundColor("transparent");
    shadowOf(getMainLooper()).idle();
    // "#ff0000" becomes opaque red 0xffff0000, and "transparent" becomes 0.
    assertEquals(0xffff0000, activity.getWindow().getStatusBarColor());
    assertEquals(0, activity.getWindow().getNavigationBarColor());
    RecordingPromise status = new RecordingPromise();
    RecordingPromise navigation = new RecordingPromise();
    ui.setStatusBarBackgroundColorAsync("transparent", status);
    ui.setNavigationBarBackgroundColorAsync("#ff0000", navigation);
    idled(status);
    idled(navigation);
    assertEquals(0, activity.getWindow().getStatusBarColor());
    assertEquals(0xffff0000, activity.getWindow().getNavigationBarColor());

    // Unparseable colours raise nothing from the sync setters, while the async ones reject with
    // "Unknown color".
    ui.setStatusBarBackgroundColor("no-colour");
    ui.setNavigationBarBackgroundColor("no-colour");
    RecordingPromise badStatus = new RecordingPromise();
    RecordingPromise badNavigation = new RecordingPromise();
    ui.setStatusBarBackgroundColorAsync("no-colour", badStatus);
    ui.setNavigationBarBackgroundColorAsync("no-colour", badNavigation);
    assertEquals("Unknown color", idled(badStatus).rejection);
    assertEquals("Unknown color", idled(badNavigation).rejection);
    // The navigation bar keeps its earlier red, so a rejected colour changes nothing.
    assertEquals(0xffff0000, activity.getWindow().getNavigationBarColor());
  }

  @Test
  public void setsSystemUiVisibilityAndBarsBehavior() {
    View decorView = activity.getWindow().getDecorView();
    ui.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    shadowOf(getMainLooper()).idle();
    assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decorView.getSystemUiVisibility());
    RecordingPromise promise = new RecordingPromise();
    ui.setSystemUiVisibilityAsync(View.SYSTEM_UI_FLAG_FULLSCREEN, promise);
    idled(promise);
    // FULLSCREEN alone is present, so the new flags replace the earlier LOW_PROFILE rather than
    // being added to it.
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decorView.getSystemUiVisibility());

    int behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
    ui.setSystemBarsBehavior(behavior);
    // Checked with no idle, so the behaviour must already be set when the call returns.
    assertEquals(behavior, decorView.getWindowInsetsController().getSystemBarsBehavior());
  }

  @Test
  public void followsAndSetsOrientation() {
    // Rotation is read from the default display on each call, so a change to the shadow shows on
    // the next read.
    assertEquals(0, ui.getRotation(), 0);
    Display display = activity.getSystemService(WindowManager.class).getDefaultDisplay();
    shadowOf(display).setRotation(1);
    assertEquals(1, ui.getRotation(), 0);

    ui.setOrientation(0);
    // Read with no idle after the sync call, while the async variant takes effect only after the
    // looper runs.
    assertEquals(0, activity.getRequestedOrientation());
    RecordingPromise promise = new RecordingPromise();
    ui.setOrientationAsync(1, promise);
    idled(promise);
    assertEquals(1, activity.getRequestedOrientation());
  }

  @Test
  public void orientationListenerSendsTurnsOnly() {
    // Without an accelerometer the listener cannot start and reports false.
    assertFalse(ui.startOrientationListener());
    SensorManager sensors = activity.getSystemService(SensorManager.class);
    ShadowSensorManager shadowSensors = shadowOf(sensors);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowSensors.addSensor(accelerometer);
    assertTrue(ui.startOrientationListener());
    // A second start still reports true but registers no second listener.
    assertTrue(ui.startOrientationListener());
    assertEquals(1, shadowSensors.getListeners().size());

    // Gravity along y with the display at rotation 0 emits nothing.
    shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
    assertTrue(ShadowLog.getLogsForTag("ReactNativeJS").isEmpty());
    Display display = activity.getSystemService(WindowManager.class).getDefaultDisplay();
    shadowOf(display).setRotation(1);
    // Once the display is at rotation 1, a sideways reading emits orientationChanged with that
    // rotation.
    shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
    assertEquals("RCTDeviceEventEmitter.emit [orientationChanged, 1]",
        ShadowLog.getLogsForTag("ReactNativeJS").get(0).msg);
    // invalidate unregisters the sensor listener.
    ui.invalidate();
    assertTrue(shadowSensors.getListeners().isEmpty());
  }
}
