/*
 * Declares, as an abstract React Native bridge module, the file, asset, directory, media store,
 * zip and merge operations that a subclass must supply. Methods ending in Async take a Promise and
 * report their outcome through it. The rest return a value, bridge map or bridge array directly to
 * the caller. The class is package-private, so only a concrete module in this package can extend
 * it.
 */
package syrovan.reactnative.fs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

abstract class ReactNativeFsSpec extends ReactContextBaseJavaModule {

    /**
     * Passes the application context to the base module, which holds it for the subclass to use.
     */
    ReactNativeFsSpec(ReactApplicationContext context) {
        super(context);
    }

    public abstract boolean exists(String path);

    public abstract String readFileAsString(String path, String encodingString);

    public abstract WritableArray readFileAsByteArray(String path);

    public abstract WritableMap readFileAsBlobData(String path);

    public abstract void writeFileFromStringAsync(String path, String contents, boolean append, Promise promise);

    /**
     * Unlike the string and blob variants, the data argument comes before the path here, so
     * callers and implementations must keep this order.
     */
    public abstract void writeFileFromByteArrayAsync(ReadableArray byteArray, String path, boolean append, Promise promise);

    public abstract void writeFileFromBlobDataAsync(ReadableMap blobData, String path, boolean append, Promise promise);

    public abstract WritableMap stat(String path);

    public abstract String getCacheDirectoryPath();

    public abstract String getDocumentDirectoryPath();

    public abstract void readAssetAsync(String path, String encodingString, Promise promise);

    public abstract String readAssetAsString(String path, String encodingString);

    public abstract WritableMap readAssetAsBlobData(String path);

    public abstract WritableArray readAssetAsByteArray(String path);

    public abstract void statAsync(String path, Promise promise);

    public abstract void readDirAsync(String path, Promise promise);

    public abstract void makeDirsAsync(String path, Promise promise);

    public abstract void removeDirsAsync(String path, Promise promise);

    public abstract void deleteFileAsync(String path, Promise promise);

    public abstract void moveFileAsync(String sourcePath, String destPath, Promise promise);

    public abstract void copyToPublicDirectoryAsync(String path, String mimeType, String displayName, Promise promise);

    /**
     * The content URI comes last, after the app directory type and folder path, so callers must
     * not pass it first.
     */
    public abstract void copyToLocalFromContentUriAsync(String appDirType, String folderPath, String uri, Promise promise);

    public abstract void getMediaStoreImagesAsync(Promise promise);

    public abstract void saveMediaStoreImageAsync(String path, String folder, String displayName, String mimeType, Promise promise);

    public abstract void saveMediaStoreVideoAsync(String path, String folder, String displayName, String mimeType, Promise promise);

    public abstract void zipAsync(String sourcePath, ReadableArray sources, boolean overwrite, Promise promise);

    public abstract void mergeFilesAsync(String destPath, ReadableArray sources, boolean removeSource, Promise promise);
}
