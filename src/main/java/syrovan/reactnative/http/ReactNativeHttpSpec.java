/*
 * Abstract bridge module declaring the two operations the HTTP module implements: an asynchronous
 * request that settles a Promise, and a direct conversion of a blob descriptor to a string.
 */
package syrovan.reactnative.http;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

abstract class ReactNativeHttpSpec extends ReactContextBaseJavaModule {

    ReactNativeHttpSpec(ReactApplicationContext context) {
        super(context);
    }

    public abstract void request(String method, String url, ReadableMap headers, String body, double connectTimeout, double writeTimeout, double readTimeout, boolean followRedirects, String customIp, String dohHost, String bootstrapIp, ReadableMap proxy, boolean trustAllCertificates, Promise promise);

    public abstract String convertBlobDataToString(ReadableMap blobData);
}
