/*
 * Moves binary data between JavaScript and React Native blob storage. A JS array of integers is
 * packed into bytes and stored through BlobModule, and the caller gets back a blob descriptor map.
 * A descriptor can be resolved back into an integer array or decoded as a UTF-8 string. The
 * private helpers form two pipelines, array to bytes to blob and blob to bytes to array or string,
 * and a null at any stage passes through to the caller as null. All four public methods run
 * synchronously on the calling JS thread.
 */
package syrovan.reactnative.data;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;

import java.nio.charset.StandardCharsets;

public class ReactNativeDataModule extends ReactNativeDataSpec {
    public static final String NAME = "ReactNativeData";

    /**
     * Set once in the constructor. Every blob operation below checks it for null before it reaches
     * BlobModule.
     */
    private ReactApplicationContext reactContext = null;

    ReactNativeDataModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap convertByteArrayToBlobData(ReadableArray array) {
        return convertBytesToBlobData(convertByteArrayToBytes(array));
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray convertBlobDataToByteArray(ReadableMap blobData) {
        return convertBytesToByteArray(convertBlobDataToBytes(blobData));
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String convertBlobDataToString(ReadableMap blobData) {
        byte[] bytes = convertBlobDataToBytes(blobData);
        // A null from the helper, caused by a missing context or descriptor, comes back as null
        // rather than throwing.
        return null == bytes ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void releaseBlobData(ReadableMap blobData) {
        if (null == reactContext) {
            return;
        }

        // Only blobId is used here, so offset and size are ignored and the whole stored blob is
        // released.
        reactContext
                .getNativeModule(BlobModule.class)
                .release(blobData.getString("blobId"));
    }

    private byte[] convertByteArrayToBytes(final ReadableArray array) {
        if (null == array) {
            return null;
        }

        byte bytes[] = new byte[array.size()];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits, so 255 becomes -1 and 256 becomes 0; values outside
            // 0–255 wrap.
            bytes[i] = (byte) array.getInt(i);
        }
        return bytes;
    }

    private WritableArray convertBytesToByteArray(byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        WritableArray array = Arguments.createArray();
        for (byte b : bytes) {
            // The mask undoes the sign of the byte, so a stored -1 is pushed as 255 and values
            // from JS survive the round trip.
            array.pushInt(b & 0x00FF);
        }
        return array;
    }

    private byte[] convertBlobDataToBytes(final ReadableMap blobData) {
        if (null == reactContext || null == blobData) {
            return null;
        }

        // Returns the slice of the stored blob starting at offset and running for size bytes.
        return reactContext
                .getNativeModule(BlobModule.class)
                .resolve(blobData.getString("blobId"),
                        blobData.getInt("offset"),
                        blobData.getInt("size"));
    }

    private WritableMap convertBytesToBlobData(byte[] bytes) {
        if (null == reactContext || null == bytes) {
            return null;
        }

        final String blobId = reactContext
                .getNativeModule(BlobModule.class)
                .store(bytes);

        WritableMap blobData = Arguments.createMap();

        // Required
        blobData.putString("blobId", blobId);
        // Offset 0 and the full length make the descriptor cover the whole stored array, which is
        // what a later resolve reads back.
        blobData.putInt("offset", 0);
        blobData.putInt("size", bytes.length);

        // Optional (for File)
        blobData.putString("type", "application/octet-stream");
        // Stored as a double because the current time in milliseconds overflows an int.
        blobData.putDouble("lastModified", System.currentTimeMillis());

        return blobData;
    }
}
