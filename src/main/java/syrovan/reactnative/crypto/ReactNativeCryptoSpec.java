/*
 * Declares the 24 JavaScript-facing operations that ReactNativeCryptoModule implements, on top of
 * ReactContextBaseJavaModule, which supplies the React context. They fall into four groups of six:
 * hashing, cipher, gzip and deflate. Byte input arrives either as a ReadableArray of ints or as a
 * ReadableMap describing a blob. Results go back as an int array, a blob map, or a string, hex for
 * digests and UTF-8 for decoded output.
 */
package syrovan.reactnative.crypto;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

abstract class ReactNativeCryptoSpec extends ReactContextBaseJavaModule {
  ReactNativeCryptoSpec(ReactApplicationContext context) {
    super(context);
  }

  /**
   * Hash group: the algorithm name picks the MessageDigest, and each input form has an int-array
   * variant and a hex-string variant.
   */
  public abstract WritableArray digest(String algorithm, String message);
  public abstract String hexdigest(String algorithm, String message);
  public abstract WritableArray digestFromByteArray(String algorithm, ReadableArray data);
  public abstract String hexdigestFromByteArray(String algorithm, ReadableArray data);
  public abstract WritableArray digestFromBlobData(String algorithm, ReadableMap data);
  public abstract String hexdigestFromBlobData(String algorithm, ReadableMap data);

  /**
   * Cipher group: key and iv are byte arrays, and ts is the Cipher transformation string; the
   * ToString variants decode the result as UTF-8.
   */
  public abstract WritableArray encryptByteArray(ReadableArray data, ReadableArray key, ReadableArray iv, String ts);
  public abstract WritableArray decryptByteArray(ReadableArray data, ReadableArray key, ReadableArray iv, String ts);
  public abstract WritableMap encryptBlobData(ReadableMap data, ReadableArray key, ReadableArray iv, String ts);
  public abstract WritableMap decryptBlobData(ReadableMap data, ReadableArray key, ReadableArray iv, String ts);
  public abstract String decryptByteArrayToString(ReadableArray data, ReadableArray key, ReadableArray iv, String ts);
  public abstract String decryptBlobDataToString(ReadableMap data, ReadableArray key, ReadableArray iv, String ts);

  /**
   * Gzip group: compression exists only for byte and blob outputs, while decompression also has
   * string variants.
   */
  public abstract String ungzipByteArrayToString(ReadableArray data);
  public abstract String ungzipBlobDataToString(ReadableMap data);
  public abstract WritableArray gzipByteArray(ReadableArray data);
  public abstract WritableArray ungzipByteArray(ReadableArray data);
  public abstract WritableMap gzipBlobData(ReadableMap data);
  public abstract WritableMap ungzipBlobData(ReadableMap data);

  /**
   * Deflate group: same layout as the gzip group, working on zlib-wrapped data.
   */
  public abstract String inflateByteArrayToString(ReadableArray data);
  public abstract String inflateBlobDataToString(ReadableMap data);
  public abstract WritableArray deflateByteArray(ReadableArray data);
  public abstract WritableArray inflateByteArray(ReadableArray data);
  public abstract WritableMap deflateBlobData(ReadableMap data);
  public abstract WritableMap inflateBlobData(ReadableMap data);
}
