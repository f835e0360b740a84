// Stand-in for React Native (not served here): how an async native method answers JS. The JS side
// (here a test or the launch example) hands it in.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);
}
