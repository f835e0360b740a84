// Stand-in for React Native (not served here): loads the main component for a ReactActivity and
// passes its lifecycle on. With no JS engine, loading the app creates its React context and
// modules; nothing renders the component.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    loadApp(mMainComponentName);
  }

  /**
   * appKey is ignored here, whereas React Native's delegate starts the app under that key.
   */
  protected void loadApp(String appKey) {
    if (getReactInstanceManager().getCurrentReactContext() == null) {
      getReactInstanceManager().createReactContextInBackground();
    }
  }

  protected void onResume() {
    getReactInstanceManager().onHostResume(mActivity);
  }

  protected void onDestroy() {
    getReactInstanceManager().onHostDestroy(mActivity);
  }
}
