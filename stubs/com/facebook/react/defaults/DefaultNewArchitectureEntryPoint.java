// Stand-in for React Native (not served here): the new architecture is not loaded here, so Fabric
// stays off.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {
  public static boolean getFabricEnabled() {
    return false;
  }
}
