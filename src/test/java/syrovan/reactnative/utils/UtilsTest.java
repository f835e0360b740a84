/*
 * Tests the utils module against a Robolectric MainActivity: activity control, key events, intents
 * built from React maps, image resizing, settings, locales and resource lookups.
 * Activity-dependent calls are checked while the activity lives and again after the controller
 * destroys it, when they give null, -1 or a rejection.
 */
package syrovan.reactnative.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.react.bridge.Arguments;

import expo.d.tangrenjie.MainActivity;
import expo.d.tangrenjie.TestApp;
import expo.d.tangrenjie.TestApp.RecordingPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private ReactNativeUtilsModule utils;

  @Before
  public void start() {
    controller = TestApp.start();
    activity = controller.get();
    utils = TestApp.context().getNativeModule(ReactNativeUtilsModule.class);
  }

  @Test
  public void controlsTheActivityAndNeedsOne() {
    assertEquals("expo.d.tangrenjie.MainActivity", utils.getActivityClassName());
    // The looper is idled before checking that the activity is finishing, that its own intent was
    // started again and that the task moved back.
    utils.restartActivity();
    utils.moveTaskToBack();
    shadowOf(getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    assertTrue(shadowOf(activity).isTaskMovedToBack());
    // restartApp's intent: it and exitApp end the process, so they aren't run.
    var launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    assertEquals(activity.getComponentName(), launch.getComponent());

    // After destroy, sendIntent rejects, getActivityClassName returns null, and both settings
    // readers return -1 even for a name that reads 0 while the activity lives.
    controller.pause().stop().destroy();
    var promise = new RecordingPromise();
    utils.sendIntent(Arguments.createMap(), promise);
    assertEquals("Get Current Activity Failed", promise.rejection);
    assertNull(utils.getActivityClassName());
    assertEquals(-1, utils.getGlobalSettings("unset"), 0);
    assertEquals(-1, utils.getSecureSettings("unset"), 0);
  }

  @Test
  public void sendsKeyEventsToTheWindow() {
    // The window must have focus and the EditText must hold it so the dispatched key lands in the
    // field; idling delivers it.
    controller.windowFocusChanged(true);
    var field = new EditText(activity);
    activity.setContentView(field);
    field.requestFocus();
    utils.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
    shadowOf(getMainLooper()).idle();
    assertEquals("a", field.getText().toString());
  }

  @Test
  public void sendsIntents() {
    var map = Arguments.createMap();
    map.putString("packageName", "expo.d.tangrenjie");
    map.putString("className", "expo.d.tangrenjie.MainActivity");
    // Each map key becomes one intent part, listed in the expected URI below in Intent's own
    // order.
    map.putString("action", "go");
    map.putString("data", "x:y");
    map.putString("mime", "t/t");
    var list = Arguments.createArray();
    list.pushString("c");
    map.putArray("categories", list);
    var extras = Arguments.createArray();
    // Three extras of string, int and boolean type; the int one is expected back as the double
    // 2.0.
    for (int i = 0; i < 3; i++) {
      var extra = Arguments.createMap();
      extra.putString("key", "k" + i);
      if (i == 0) extra.putString("value", "text");
      if (i == 1) extra.putInt("value", 2);
      if (i == 2) extra.putBoolean("value", true);
      extras.pushMap(extra);
    }
    map.putArray("extras", extras);
    // 0x10000000 in the expected URI is this FLAG_ACTIVITY_NEW_TASK.
    map.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
    utils.sendIntent(map, new RecordingPromise());
    var sent = shadowOf(activity).getNextStartedActivity();
    assertEquals("x:y#Intent;action=go;category=c;type=t/t;launchFlags=0x10000000;"
        + "component=expo.d.tangrenjie/.MainActivity;S.k0=text;d.k1=2.0;B.k2=true;end", sent.toUri(0));

    // With showChooser the started intent is a chooser titled from chooserTitle, whose
    // EXTRA_INTENT holds the intent built before.
    map.putBoolean("showChooser", true);
    map.putString("chooserTitle", "Open with");
    utils.sendIntent(map, new RecordingPromise());
    var chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    assertEquals(sent.getDataString(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
  }

  /**
   * Native graphics mode makes Bitmap encode and decode real pixels, which the colour checks need.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void resizesImagesFromTheCentre() throws Exception {
    File source = new File(activity.getCacheDir(), "in.png");
    String target = new File(activity.getCacheDir(), "out.jpg").getPath();
    Files.write(source.toPath(), "not an image".getBytes());
    // Bytes that do not decode give false and leave no target file.
    assertFalse(utils.resizeImage(source.getPath(), 100, 100, 80, target));
    assertFalse(new File(target).exists());

    // A 400×200 image, blue where column x has |x − 200| ≤ 100 (x from 100 to 300) and red
    // elsewhere.
    int[] colors = new int[400 * 200];
    for (int i = 0; i < colors.length; i++) {
      colors[i] = Math.abs(i % 400 - 200) <= 100 ? Color.BLUE : Color.RED;
    }
    try (var out = new FileOutputStream(source)) {
      Bitmap.createBitmap(colors, 400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Cropping the centre to the square target keeps columns 100 to 299 of the 200-high source,
    // all blue, then scales 200×200 down to 100×100; stretching the full width would put red in
    // the corners.
    assertTrue(utils.resizeImage(source.getPath(), 100, 100, 80, target));
    // A JPEG file starts with FF D8, so its second byte shows the output was written as JPEG
    // despite the PNG source.
    assertEquals(0xd8, Files.readAllBytes(new File(target).toPath())[1] & 0xff);
    var resized = BitmapFactory.decodeFile(target);
    assertEquals(100, resized.getWidth());
    assertEquals(100, resized.getHeight());
    for (int pixel : new int[] {resized.getPixel(0, 0), resized.getPixel(99, 99)}) {
      // Corners are checked with margins, as JPEG compression shifts colours slightly.
      assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
  }

  @Test
  public void readsSettingsLocalesAndResources() {
    Settings.Global.putInt(activity.getContentResolver(), "test_global", 3);
    Settings.Secure.putInt(activity.getContentResolver(), "test_secure", 4);
    assertEquals(3, utils.getGlobalSettings("test_global"), 0);
    assertEquals(4, utils.getSecureSettings("test_secure"), 0);
    // A setting never written reads as 0 here, unlike the -1 given with no activity.
    assertEquals(0, utils.getGlobalSettings("unset"), 0);

    var resources = TestApp.context().getResources();
    var config = resources.getConfiguration();
    // The first locale must report country FR and the second, tagged POSIX, that variant.
    config.setLocales(LocaleList.forLanguageTags("fr-FR,en-US-POSIX"));
    resources.updateConfiguration(config, null);
    var locales = utils.getLocales();
    assertEquals("FR", locales.getMap(0).getString("country"));
    assertEquals("POSIX", locales.getMap(1).getString("variant"));

    // An unknown name gives identifier 0; the other readers look up platform resources by id.
    assertEquals("OK", utils.getResourcesString(utils.getResourcesIdentifier("ok", "string", "android")));
    assertEquals(0, utils.getResourcesIdentifier("no_such_name", "string", "android"), 0);
    assertEquals(200, utils.getResourcesInteger(android.R.integer.config_shortAnimTime), 0);
    assertTrue(utils.getResourcesBoolean(utils.getResourcesIdentifier("config_annoy_dianne", "bool", "android")));
    var alpha = utils.getResourcesIdentifier("disabled_alpha_material_light", "dimen", "android");
    assertEquals(0.26, utils.getResourcesFloat(alpha), 0.001);
    int icon = android.R.dimen.app_icon_size;
    // All three dimension readers give 48 for the icon size, so conversion and rounding leave this
    // value unchanged.
    assertEquals(48, utils.getResourcesDimension(icon), 0);
    assertEquals(48, utils.getResourcesDimensionPixelOffset(icon), 0);
    assertEquals(48, utils.getResourcesDimensionPixelSize(icon), 0);
  }
}
