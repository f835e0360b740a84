// Stand-in for React Native (not served here): the React context, a Context around the
// Application that holds every native module and the current activity. JS modules have no JS
// engine behind them here: a call on one is logged under the tag "ReactNativeJS".
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  private final List<NativeModule> mNativeModules = new ArrayList<>();
  private Activity mCurrentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void registerNativeModules(Collection<NativeModule> nativeModules) {
    mNativeModules.addAll(nativeModules);
  }

  public Collection<NativeModule> getNativeModules() {
    return mNativeModules;
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    for (NativeModule module : mNativeModules) {
      if (nativeModuleInterface.isInstance(module)) {
        return nativeModuleInterface.cast(module);
      }
    }
    return null;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
          return null;
        }));
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  /**
   * Only stores the activity; React Native's context also calls its lifecycle listeners, which
   * this stub lacks.
   */
  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public void onHostDestroy() {
    mCurrentActivity = null;
  }
}
