/*
 * Declares the four JS-callable operations as abstract methods on top of
 * ReactContextBaseJavaModule, so the concrete module supplies them as overrides. The constructor
 * only passes the context to the base class.
 */
package syrovan.reactnative.data;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

abstract class ReactNativeDataSpec extends ReactContextBaseJavaModule {
    ReactNativeDataSpec(ReactApplicationContext context) {
        super(context);
    }

    public abstract WritableMap convertByteArrayToBlobData(ReadableArray array);

    public abstract WritableArray convertBlobDataToByteArray(ReadableMap blobData);

    public abstract String convertBlobDataToString(ReadableMap blobData);

    public abstract void releaseBlobData(ReadableMap blobData);
}
