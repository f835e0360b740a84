/*
 * Provides a static Flipper setup hook whose body performs no work.
 */
package expo.d.tangrenjie;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {}
}
