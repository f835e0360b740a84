// Stand-in for React Native (not served here): creates the React context with every package's
// modules and tells it which activity is current. No JS engine: no JS bundle is loaded or run.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mPackages = packages;
  }

  /** Creates the context on the calling thread: with no JS engine there is nothing to wait for. */
  public void createReactContextInBackground() {
    ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
    for (ReactPackage reactPackage : mPackages) {
      reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
    }
    mCurrentReactContext = reactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void onHostResume(Activity activity) {
    // Before a context exists this stub throws; React Native still records the activity.
    mCurrentReactContext.onHostResume(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (mCurrentReactContext.getCurrentActivity() == activity) {
      mCurrentReactContext.onHostDestroy();
    }
  }
}
