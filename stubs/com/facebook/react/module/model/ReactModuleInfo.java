// Stand-in for React Native (not served here): describes a module that a package can create.
package com.facebook.react.module.model;

public class ReactModuleInfo {
  private final String mName;

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule, boolean needsEagerInit,
      boolean hasConstants, boolean isCxxModule, boolean isTurboModule) {
    // Only the name is kept; React Native stores every argument.
    mName = name;
  }

  public String name() {
    return mName;
  }
}
