// Stand-in for React Native (not served here): the blob store. Bytes are kept under a new id until
// released; any thread may call it.
package com.facebook.react.modules.blob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BlobModule extends ReactContextBaseJavaModule {
  public static final String NAME = "BlobModule";

  private final Map<String, byte[]> mBlobs = new HashMap<>();

  public BlobModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  public String store(byte[] data) {
    String blobId = UUID.randomUUID().toString();
    synchronized (mBlobs) {
      mBlobs.put(blobId, data);
    }
    return blobId;
  }

  /** The bytes from offset, size of them, or null when the blob isn't stored. */
  public byte[] resolve(String blobId, int offset, int size) {
    byte[] data;
    synchronized (mBlobs) {
      data = mBlobs.get(blobId);
    }
    if (data == null) {
      return null;
    }
    // Here a size of -1 throws; React Native reads it as up to the end.
    return Arrays.copyOfRange(data, offset, offset + size);
  }

  public void release(String blobId) {
    synchronized (mBlobs) {
      mBlobs.remove(blobId);
    }
  }
}
