/*
 * Exposes Android app, activity, input, intent, image, settings, locale and resource operations to
 * JavaScript as the React Native module named by NAME. Each method reaches the platform through
 * the stored ReactApplicationContext, many of them through its current activity. When no activity
 * is attached, those methods do nothing, return a fallback or reject. Activity and task changes
 * are posted to the UI thread with UiThreadUtil, while the other synchronous methods do their work
 * on the calling thread and return a value directly. sendIntent is the only asynchronous method
 * and reports through a Promise.
 */
package syrovan.reactnative.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * JavaScript numbers arrive as double and are cast to int wherever an Android API needs one, which
 * drops any fraction.
 */
public class ReactNativeUtilsModule extends ReactNativeUtilsSpec {
  public static final String NAME = "ReactNativeUtils";

  /**
   * Kept to reach the current activity, resources and package manager; getCurrentActivity can
   * return null, so every method that uses the activity checks it first.
   */
  private ReactApplicationContext reactContext;

  ReactNativeUtilsModule(ReactApplicationContext context) {
    super(context);
    this.reactContext = context;
  }

  /**
  * 退出App
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public void exitApp() {
    // Posting to the UI thread means the synchronous call returns before the app closes.
    // finishAffinity ends this activity and those below it in the task with the same affinity,
    // then System.exit ends the process; with no current activity nothing happens.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
          currentActivity.finishAffinity();
          System.exit(0);
        }
      }

    });
  }

  /**
  * 重启App
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public void restartApp() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
          // The launch intent is looked up before finishing, and the start request goes to the
          // system before System.exit ends this process, so the app comes back in a fresh process
          // at its launcher activity.
          Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage(reactContext.getPackageName());
          currentActivity.finishAffinity();
          currentActivity.startActivity(intent);
          System.exit(0);
        }
      }

    });
  }

  /**
  * 重启Activity
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public void restartActivity() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
          // Reusing the activity's own intent gives the new instance the same action, data and
          // extras; unlike restartApp, the process keeps running.
          Intent intent = currentActivity.getIntent();
          currentActivity.finish();
          currentActivity.startActivity(intent);
        }
      }

    });
  }

  /**
  * 把当前的task放到后面
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public void moveTaskToBack() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
          // With false, the task only moves when this activity is the root of its task; otherwise
          // nothing moves.
          currentActivity.moveTaskToBack(false);
        }
      }

    });
  }

  /**
  * 发送按键事件
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public void sendKeyEvent(double action, double keyCode) {
    // action is a KeyEvent action such as ACTION_DOWN and keyCode a KeyEvent key code, so a full
    // key press takes one down call followed by one up call; nothing happens without an activity.
    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity != null) {
      KeyEvent keyEvent = new KeyEvent((int) action, (int) keyCode);
      // The input connection targets the window's decor view, so the event is delivered into that
      // window rather than injected system-wide.
      BaseInputConnection mInputConnection = new BaseInputConnection(currentActivity.getWindow().getDecorView(), true);
      mInputConnection.sendKeyEvent(keyEvent);
    }
  }

  /**
  * 模拟发送按键事件，实质上调用了Instrumentation.sendKeySync()
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public void simulateKeyEvent(double action, double keyCode) {
    // Unlike sendKeyEvent, this needs no activity and injects through Instrumentation; sendKeySync
    // blocks until the event is handled and must not be called from the main thread.
    KeyEvent keyEvent = new KeyEvent((int) action, (int) keyCode);
    Instrumentation instrumentation = new Instrumentation();
    instrumentation.sendKeySync(keyEvent);
  }

  /**
  * 发送Intent
  */
  @Override
  @ReactMethod
  public void sendIntent(ReadableMap map, Promise promise) {
    // Without an activity to start from, the promise is rejected at once. After that, any
    // exception while building or starting the intent rejects with its message, and a successful
    // start resolves with null.
    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity == null) {
      promise.reject("Error", "Get Current Activity Failed");
      return;
    }
    try {
      Intent intent = new Intent();
      String packageName = map.getString("packageName");
      // A class name is only used together with a package; a package alone just restricts which
      // app may handle the intent. For these string fields, an empty string counts as absent.
      if (packageName != null && !packageName.equals("")) {
        String className = map.getString("className");
        if (className != null && !className.equals("")) {
          intent.setClassName(packageName, className);
        } else {
          intent.setPackage(packageName);
        }
      }
      String action = map.getString("action");
      if (action != null && !action.equals("")) {
        intent.setAction(action);
      }
      String data = map.getString("data");
      if (data != null && !data.equals("")) {
        intent.setData(Uri.parse(data));
      }
      String identifier = map.getString("identifier");
      if (identifier != null && !identifier.equals("")) {
        intent.setIdentifier(identifier);
      }
      String mime = map.getString("mime");
      if (mime != null && !mime.equals("")) {
        // setType alone would clear the data set above.
        intent.setDataAndType(intent.getData(), mime);
      }
      // Null or empty category entries are skipped and each remaining one is added.
      ReadableArray categories = map.getArray("categories");
      if (categories != null) {
        for (int i = 0, len = categories.size(); i < len; i++) {
          String category = categories.getString(i);
          if (category != null && !category.equals("")) {
            intent.addCategory(category);
          }
        }
      }
      ReadableArray extras = map.getArray("extras");
      if (extras != null) {
        for (int i = 0, len = extras.size(); i < len; i++) {
          ReadableMap extrasMap = extras.getMap(i);
          if (extrasMap != null) {
            String key = extrasMap.getString("key");
            if (key != null && !key.equals("")) {
              // Only string, number and boolean values are copied, and any other value type is
              // skipped. Every number is stored as a double, so a receiver must read it with
              // getDoubleExtra even for a whole value like 3.
              switch(extrasMap.getType("value")) {
                case String:
                  intent.putExtra(key, extrasMap.getString("value"));
                  break;
                case Number:
                  intent.putExtra(key, extrasMap.getDouble("value"));
                  break;
                case Boolean:
                  intent.putExtra(key, extrasMap.getBoolean("value"));
                  break;
              }
            }
          }
        }
      }
      // setFlags replaces the intent's flags rather than adding to them.
      if (map.hasKey("flags")) {
        intent.setFlags(map.getInt("flags"));
      }
      // With showChooser, the intent is wrapped so the system picker lists matching apps under
      // chooserTitle.
      if (map.hasKey("showChooser") && map.getBoolean("showChooser")) {
        currentActivity.startActivity(Intent.createChooser(intent, map.getString("chooserTitle")));
      } else {
        currentActivity.startActivity(intent);
      }
      promise.resolve(null);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Error", e.getMessage());
    }
  }

  /**
  * 调整图片大小
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean resizeImage(String sourcePath, double width, double height, double quality, String targetPath) {
    // Returns false when the file cannot be read, does not decode to a bitmap, or any later step
    // throws; returns true once the JPEG is written.
    try {
      File sourceFile = new File(sourcePath);
      FileInputStream fis = new FileInputStream(sourceFile);
      Bitmap bmp = BitmapFactory.decodeStream(fis);
      fis.close();
      if (bmp != null) {
        int bmpWidth = bmp.getWidth(), bmpHeight = bmp.getHeight();
        // Compares the source and target aspect ratios; the cast keeps the first division from
        // being integer division.
        double ratio = bmpWidth / (double) bmpHeight, ratio2 = width / height;
        int srcX, srcY, srcW, srcH;
        // The source is wider than the target, so equal strips are cut from the left and right.
        // Example: 4000x3000 to 800x800 gives srcW = 1.0 * 3000 = 3000 and srcX = (4000 - 3000) /
        // 2 = 500.
        if (ratio > ratio2) {
          srcW = (int) (ratio2 * bmpHeight);
          srcX = (bmpWidth - srcW) / 2;
          srcY = 0;
          srcH = bmpHeight;
        } else if (ratio < ratio2) {
          srcX = 0;
          srcH = (int) (bmpWidth / ratio2);
          srcY = (bmpHeight - srcH) / 2;
          srcW = bmpWidth;
        } else {
          srcX = 0;
          srcY = 0;
          srcW = bmpWidth;
          srcH = bmpHeight;
        }
        // A single scale taken from the width keeps the crop's proportions, and the height follows
        // from the crop. In the 4000x3000 example, scale = 800 / 3000, about 0.267, turning the
        // 3000x3000 crop into about 800x800.
        float scale = (float) (width / srcW);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Crops and scales in one step with filtering on, then releases the decoded source's pixel
        // memory.
        Bitmap result = Bitmap.createBitmap(bmp, srcX, srcY, srcW, srcH, matrix, true);
        bmp.recycle();
        File targetFile = new File(targetPath);
        // The output is always JPEG whatever the target extension, with quality cast to int in the
        // 0 to 100 range. The stream is closed and the result bitmap recycled even if compress
        // throws.
        targetFile.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
          result.compress(Bitmap.CompressFormat.JPEG, (int) quality, fos);
        } finally {
          result.recycle();
        }
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
  * 获取系统设置
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getGlobalSettings(String key) {
    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity != null) {
      // Returns the setting's integer value, or 0 when the key is absent or not an integer;
      // returns -1 when no activity is attached.
      return Settings.Global.getInt(currentActivity.getContentResolver(), key, 0);
    }
    return -1;
  }

  /**
  * 获取安全设置
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getSecureSettings(String key) {
    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity != null) {
      // Same contract as getGlobalSettings, but reads the secure settings table.
      return Settings.Secure.getInt(currentActivity.getContentResolver(), key, 0);
    }
    return -1;
  }

  /**
  * 获取获取系统语言设置
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray getLocales() {
    WritableArray arr = Arguments.createArray();
    // From API 24 (N), every configured locale is returned in the user's preference order; earlier
    // versions expose only the single configuration locale, so the array has one entry. Country
    // and variant are empty strings when the locale has none.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList list = reactContext.getResources().getConfiguration().getLocales();
      for (int i = 0; i < list.size(); i++) {
        Locale locale = list.get(i);
        WritableMap map = Arguments.createMap();
        map.putString("language", locale.getLanguage());
        map.putString("country", locale.getCountry());
        map.putString("variant", locale.getVariant());
        arr.pushMap(map);
      }
    } else {
      Locale locale = reactContext.getResources().getConfiguration().locale;
      WritableMap map = Arguments.createMap();
      map.putString("language", locale.getLanguage());
      map.putString("country", locale.getCountry());
      map.putString("variant", locale.getVariant());
      arr.pushMap(map);
    }
    return arr;
  }

  /**
  * 通过名字得到资源数字标识
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getResourcesIdentifier(String name, String defType, String defPackage) {
    // Returns 0 when no such resource exists; defType and defPackage apply when name is not fully
    // qualified as package:type/entry.
    return reactContext.getResources().getIdentifier(name, defType, defPackage);
  }

  /**
  * 通过资源数字标识，得到Integer
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getResourcesInteger(double id) {
    // Each resource getter casts the JavaScript number back to an int id and throws
    // Resources.NotFoundException for an unknown id.
    return reactContext.getResources().getInteger((int) id);
  }

  /**
  * 通过资源数字标识，得到Float
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getResourcesFloat(double id) {
    return reactContext.getResources().getFloat((int) id);
  }

  /**
  * 通过资源数字标识，得到Boolean
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean getResourcesBoolean(double id) {
    return reactContext.getResources().getBoolean((int) id);
  }

  /**
  * 通过资源数字标识，得到String
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getResourcesString(double id) {
    return reactContext.getResources().getString((int) id);
  }

  /**
  * 通过资源数字标识，得到Dimension
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getResourcesDimension(double id) {
    // Returns the dimension already scaled to pixels as a float; for example, 16dp on a 3x density
    // screen gives 48.
    return reactContext.getResources().getDimension((int) id);
  }

  /**
  * 通过资源数字标识，得到DimensionPixelOffset
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getResourcesDimensionPixelOffset(double id) {
    // The pixel offset truncates the scaled value, so 10.5 px becomes 10.
    return reactContext.getResources().getDimensionPixelOffset((int) id);
  }

  /**
  * 通过资源数字标识，得到DimensionPixelSize
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public double getResourcesDimensionPixelSize(double id) {
    // The pixel size rounds instead and makes any non-zero value at least 1 pixel, so 10.5 px
    // becomes 11.
    return reactContext.getResources().getDimensionPixelSize((int) id);
  }

  /**
  * 获取当前Activity类名
  */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String getActivityClassName() {
    Activity currentActivity = reactContext.getCurrentActivity();
    if (currentActivity != null) {
      // The name comes from the component of the intent that started the current activity; null is
      // returned when no activity is attached.
      return currentActivity.getIntent().getComponent().getClassName();
    }
    return null;
  }

  @Override
  public String getName() {
    // getModule in the package compares requested names against this value.
    return NAME;
  }
}
