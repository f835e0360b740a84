/*
 * Helpers for tests. start runs MainActivity's launch, and context pulls the live React context
 * from the application's host. array and bytes convert between Java bytes and the bridge's 0..255
 * int arrays the same way the modules do. RecordingPromise captures what a native method settles
 * with.
 */
package expo.d.tangrenjie;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app as Android does and plays the JS side's part. */
public final class TestApp {
  public static ActivityController<MainActivity> start() {
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  public static ReactApplicationContext context() {
    return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext();
  }

  public static WritableArray array(byte[] bytes) {
    WritableArray array = Arguments.createArray();
    for (byte b : bytes) {
      // b & 0xFF maps byte -1 to 255, and the cast in bytes below turns it back into -1.
      array.pushInt(b & 0xFF);
    }
    return array;
  }

  public static byte[] bytes(ReadableArray array) {
    byte[] bytes = new byte[array.size()];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) array.getInt(i);
    }
    return bytes;
  }

  public static class RecordingPromise implements Promise {
    /**
     * The count is one, so the first resolve or reject settles it. Later calls overwrite value or
     * rejection, but the count stays at zero.
     */
    private final CountDownLatch settled = new CountDownLatch(1);
    public Object value;
    public String rejection;

    public void resolve(Object value) {
      this.value = value;
      settled.countDown();
    }

    public void reject(String code, String message) {
      rejection = message;
      settled.countDown();
    }

    public void reject(String code, Throwable throwable) {
      reject(code, throwable.getMessage());
    }

    public boolean isSettled() {
      return settled.getCount() == 0;
    }

    /**
     * Fails the test if nothing settles within the given seconds, and returns this so results can
     * be read in one chain.
     */
    public RecordingPromise await(long seconds) throws InterruptedException {
      assertTrue(settled.await(seconds, TimeUnit.SECONDS));
      return this;
    }
  }
}
