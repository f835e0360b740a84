/*
 * Maps bridge calls onto java.io files, the app's AssetManager and the ContentResolver. Every read
 * drains its stream into memory through readBytes, then a converter shapes the bytes for JS. Every
 * write first turns its input into a byte array and hands it to writeFile. Moves, zips, merges and
 * MediaStore copies all use copy, which never closes either stream, so each caller owns and closes
 * its own streams. Blob ids are created in, and looked up in, the context's BlobModule.
 */
package syrovan.reactnative.fs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Native side of the ReactNativeFs module: files and folders, the app's assets and MediaStore.
 * Byte data crosses the bridge as an array of ints 0..255 or as a blob descriptor map, as in the
 * crypto and data modules. A synchronous method gives null on failure; an async one works on the
 * calling thread and either resolves its promise or rejects it with the error's message.
 */
public class ReactNativeFsModule extends ReactNativeFsSpec {
    /**
     * getName returns this key, and ReactNativeFsPackage compares requested names against it to
     * decide whether to build this module.
     */
    public static final String NAME = "ReactNativeFs";

    /**
     * Supplies the cache and files folders, the AssetManager, the ContentResolver and the
     * BlobModule used below.
     */
    private ReactApplicationContext reactContext;

    ReactNativeFsModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * True for a folder as well as for a file.
     */
    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean exists(String path) {
        return new File(path).exists();
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String readFileAsString(String path, String encodingString) {
        // encodingString is a charset name such as utf-8. An unknown name throws
        // UnsupportedEncodingException, which is an IOException, so it also yields null, just as a
        // missing file does.
        try {
            return new String(readBytes(new FileInputStream(path)), encodingString);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray readFileAsByteArray(String path) {
        try {
            return convertBytesToByteArray(readBytes(new FileInputStream(path)));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap readFileAsBlobData(String path) {
        try {
            return convertBytesToBlobData(readBytes(new FileInputStream(path)));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    @ReactMethod
    public void writeFileFromStringAsync(String path, String contents, boolean append, Promise promise) {
        // Text is always stored as UTF-8, whatever charset the readers are later given; for
        // example, héllo becomes 6 bytes because é takes two.
        writeFile(path, contents.getBytes(StandardCharsets.UTF_8), append, promise);
    }

    @Override
    @ReactMethod
    public void writeFileFromByteArrayAsync(ReadableArray byteArray, String path, boolean append, Promise promise) {
        writeFile(path, convertByteArrayToBytes(byteArray), append, promise);
    }

    @Override
    @ReactMethod
    public void writeFileFromBlobDataAsync(ReadableMap blobData, String path, boolean append, Promise promise) {
        writeFile(path, convertBlobDataToBytes(blobData), append, promise);
    }

    /**
     * This is the shared end of the three write calls. With append false the file is truncated
     * first. A missing parent folder makes the FileOutputStream constructor throw, which rejects
     * before anything is written. On success the promise resolves with null.
     */
    private void writeFile(String path, byte[] bytes, boolean append, Promise promise) {
        try (OutputStream out = new FileOutputStream(path, append)) {
            out.write(bytes);
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
        }
    }

    /**
     * Null for a missing path. Size and lastModified (ms since the epoch) are doubles, since JS has
     * no 64-bit ints.
     */
    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap stat(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        WritableMap stat = Arguments.createMap();
        stat.putString("name", file.getName());
        // The path is absolute even when the input was relative, so JS can keep it as a full path.
        stat.putString("path", file.getAbsolutePath());
        // For a folder, File.length does not give a meaningful content size.
        stat.putDouble("size", file.length());
        stat.putBoolean("isFile", file.isFile());
        stat.putBoolean("isDirectory", file.isDirectory());
        stat.putDouble("lastModified", file.lastModified());
        return stat;
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCacheDirectoryPath() {
        // This is the folder the system may clear when space runs low, while
        // getDocumentDirectoryPath below gives the files folder, which lasts until the app's data
        // is removed.
        return reactContext.getCacheDir().getAbsolutePath();
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDocumentDirectoryPath() {
        return reactContext.getFilesDir().getAbsolutePath();
    }

    @Override
    @ReactMethod
    public void readAssetAsync(String path, String encodingString, Promise promise) {
        try {
            // path is relative to the assets root, for example hello.txt. A missing asset throws
            // FileNotFoundException and rejects with its message. Unlike the synchronous asset
            // readers, this catches any exception, not only IOException.
            promise.resolve(new String(readBytes(reactContext.getAssets().open(path)), encodingString));
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
        }
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String readAssetAsString(String path, String encodingString) {
        try {
            return new String(readBytes(reactContext.getAssets().open(path)), encodingString);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap readAssetAsBlobData(String path) {
        try {
            return convertBytesToBlobData(readBytes(reactContext.getAssets().open(path)));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray readAssetAsByteArray(String path) {
        try {
            return convertBytesToByteArray(readBytes(reactContext.getAssets().open(path)));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    @ReactMethod
    public void statAsync(String path, Promise promise) {
        // Builds on the synchronous stat, whose only null case is a missing path; that case is
        // reported as a rejection naming the path.
        WritableMap stat = stat(path);
        if (stat != null) {
            promise.resolve(stat);
        } else {
            promise.reject("Error", "No such file or directory: " + path);
        }
    }

    @Override
    @ReactMethod
    public void readDirAsync(String path, Promise promise) {
        // listFiles gives null when the path is not a folder (or can't be read).
        File[] files = new File(path).listFiles();
        if (files == null) {
            promise.reject("Error", "Not a directory: " + path);
            return;
        }
        // Entries come in listFiles order, which is not sorted, and each entry is the same map
        // that stat returns.
        WritableArray entries = Arguments.createArray();
        for (File file : files) {
            entries.pushMap(stat(file.getPath()));
        }
        promise.resolve(entries);
    }

    @Override
    @ReactMethod
    public void makeDirsAsync(String path, Promise promise) {
        File dir = new File(path);
        // mkdirs is false for a folder that is already there, which is done too.
        if (dir.mkdirs() || dir.isDirectory()) {
            promise.resolve(null);
        } else {
            promise.reject("Error", "Could not make directory: " + path);
        }
    }

    @Override
    @ReactMethod
    public void removeDirsAsync(String path, Promise promise) {
        // Rejects when the top path could not be removed, including when it never existed.
        if (deleteRecursively(new File(path))) {
            promise.resolve(null);
        } else {
            promise.reject("Error", "Could not remove directory: " + path);
        }
    }

    /**
     * Works depth first, deleting children before their folder, because File.delete refuses a
     * non-empty folder. The children's results are ignored; the answer is the delete of file
     * itself, which is false if any child remained or file was missing. It also works on a plain
     * file, whose listFiles is null.
     */
    private boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    @Override
    @ReactMethod
    public void deleteFileAsync(String path, Promise promise) {
        // File.delete also removes an empty folder, but it fails on a non-empty folder or a
        // missing path, giving a rejection.
        if (new File(path).delete()) {
            promise.resolve(null);
        } else {
            promise.reject("Error", "Could not delete file: " + path);
        }
    }

    @Override
    @ReactMethod
    public void moveFileAsync(String sourcePath, String destPath, Promise promise) {
        File source = new File(sourcePath);
        if (source.renameTo(new File(destPath))) {
            promise.resolve(null);
            return;
        }
        // A rename fails across file systems: copy the bytes, then delete the source.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destPath)) {
            // try-with-resources closes both streams on leaving this block, so they are closed
            // before the source is deleted below.
            copy(in, out);
        } catch (Exception e) {
            // A missing source lands here. The input stream is opened before the output stream, so
            // destPath is never created in that case.
            promise.reject("Error", e.getMessage());
            return;
        }
        // Runs only after a complete copy, so a failed copy never loses the source.
        source.delete();
        promise.resolve(null);
    }

    @Override
    @ReactMethod
    public void copyToPublicDirectoryAsync(String path, String mimeType, String displayName, Promise promise) {
        // No relative path is set, so the entry goes into the Downloads collection's default
        // folder under displayName.
        insertIntoMediaStore(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, displayName, mimeType, path, promise);
    }

    @Override
    @ReactMethod
    public void saveMediaStoreImageAsync(String path, String folder, String displayName, String mimeType, Promise promise) {
        // The entry lands under Pictures/<folder>; for example, folder Album gives Pictures/Album.
        insertIntoMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES + "/" + folder,
                displayName, mimeType, path, promise);
    }

    @Override
    @ReactMethod
    public void saveMediaStoreVideoAsync(String path, String folder, String displayName, String mimeType, Promise promise) {
        // Works like the image call but under the Movies folder, for example Movies/Clips.
        insertIntoMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES + "/" + folder,
                displayName, mimeType, path, promise);
    }

    /**
     * Inserts a new entry into the collection (under relativePath, when given), copies the file's
     * bytes into it and resolves the entry's content URI.
     */
    private void insertIntoMediaStore(Uri collection, String relativePath, String displayName, String mimeType, String path, Promise promise) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // relativePath is null only for the Downloads call.
        if (relativePath != null) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        }
        ContentResolver resolver = reactContext.getContentResolver();
        // The source is opened before insert, so a missing file rejects before any MediaStore
        // entry is created.
        try (InputStream in = new FileInputStream(path)) {
            Uri uri = resolver.insert(collection, values);
            // Bytes go through the resolver's stream for the new entry, and that stream is closed
            // before the URI is resolved.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            }
            promise.resolve(uri.toString());
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
        }
    }

    @Override
    @ReactMethod
    public void copyToLocalFromContentUriAsync(String appDirType, String folderPath, String uri, Promise promise) {
        File appDir;
        // Only the literals cache and document are accepted; anything else rejects before any
        // query runs.
        if (appDirType.equals("cache")) {
            appDir = reactContext.getCacheDir();
        } else if (appDirType.equals("document")) {
            appDir = reactContext.getFilesDir();
        } else {
            promise.reject("Error", "Unknown appDirType " + appDirType);
            return;
        }
        ContentResolver resolver = reactContext.getContentResolver();
        Uri contentUri = Uri.parse(uri);
        // Only the display name is requested, and it becomes the local file name.
        try (Cursor cursor = resolver.query(contentUri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            cursor.moveToFirst();
            // folderPath is resolved under the chosen app folder, so cache with in gives
            // <cache>/in, and the folder is made if missing. A false from mkdirs for an existing
            // folder is harmless.
            File folder = new File(appDir, folderPath);
            folder.mkdirs();
            // With display name copy.txt the target is <cache>/in/copy.txt, and an existing file
            // of that name is overwritten.
            File target = new File(folder, cursor.getString(0));
            try (InputStream in = resolver.openInputStream(contentUri); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            promise.resolve(target.getAbsolutePath());
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
        }
    }

    @Override
    @ReactMethod
    public void getMediaStoreImagesAsync(Promise promise) {
        // The column order here fixes the cursor indices 0 to 3 read below.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE
        };
        try (Cursor cursor = reactContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            WritableArray images = Arguments.createArray();
            while (cursor.moveToNext()) {
                WritableMap image = Arguments.createMap();
                // Appending the row's _ID to the collection URI gives the entry's content URI, the
                // same form that insertIntoMediaStore resolves.
                image.putString("uri", ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());
                image.putString("name", cursor.getString(1));
                image.putString("mimeType", cursor.getString(2));
                // Size is sent as a double, as in stat, because it is a long.
                image.putDouble("size", cursor.getLong(3));
                images.pushMap(image);
            }
            promise.resolve(images);
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
        }
    }

    /**
     * Writes a zip at sourcePath with one entry per source file, named by the file's name. An
     * existing zip is replaced only when overwrite is true.
     */
    @Override
    @ReactMethod
    public void zipAsync(String sourcePath, ReadableArray sources, boolean overwrite, Promise promise) {
        // The check happens before opening, because FileOutputStream would already truncate an
        // existing zip.
        if (!overwrite && new File(sourcePath).exists()) {
            promise.reject("Error", "File already exists: " + sourcePath);
            return;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sourcePath))) {
            for (int i = 0; i < sources.size(); i++) {
                File source = new File(sources.getString(i));
                // Entries are named by bare file name, so folders are flattened. Two sources with
                // the same name make putNextEntry throw a duplicate-entry ZipException, which
                // rejects.
                zip.putNextEntry(new ZipEntry(source.getName()));
                try (InputStream in = new FileInputStream(source)) {
                    // copy leaves zip open, so later entries keep writing into the same archive;
                    // only the source stream is closed here.
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
            return;
        }
        // Resolves only after the try block has closed the zip, which writes its central
        // directory, so the file at sourcePath is a complete archive by then.
        promise.resolve(sourcePath);
    }

    @Override
    @ReactMethod
    public void mergeFilesAsync(String destPath, ReadableArray sources, boolean removeSource, Promise promise) {
        // destPath is created or truncated before any source is read. A missing source therefore
        // rejects after the destination already holds the parts copied so far.
        try (OutputStream out = new FileOutputStream(destPath)) {
            for (int i = 0; i < sources.size(); i++) {
                // Sources are appended in array order; for example, parts ab then cd give abcd.
                try (InputStream in = new FileInputStream(sources.getString(i))) {
                    copy(in, out);
                }
            }
        } catch (Exception e) {
            promise.reject("Error", e.getMessage());
            return;
        }
        // Deletion runs only after every part has been copied and the destination closed.
        if (removeSource) {
            for (int i = 0; i < sources.size(); i++) {
                new File(sources.getString(i)).delete();
            }
        }
        promise.resolve(null);
    }

    /**
     * Moves bytes through an 8 KB buffer until read returns -1. Neither stream is closed, because
     * callers such as zipAsync need out to stay open.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Reads the whole stream, then closes it. */
    private byte[] readBytes(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(input, bos);
            return bos.toByteArray();
        }
    }

    /**
     * This is the inverse of convertBytesToByteArray. The cast keeps the low 8 bits, so 255
     * becomes -1 and every value 0..255 round-trips exactly.
     */
    private byte[] convertByteArrayToBytes(ReadableArray array) {
        byte[] bytes = new byte[array.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) array.getInt(i);
        }
        return bytes;
    }

    private WritableArray convertBytesToByteArray(byte[] bytes) {
        WritableArray array = Arguments.createArray();
        for (byte b : bytes) {
            // Masking undoes sign extension: byte -1 would otherwise push -1, but -1 & 0xFF pushes
            // 255.
            array.pushInt(b & 0xFF);
        }
        return array;
    }

    private byte[] convertBlobDataToBytes(ReadableMap blobData) {
        // Copies size bytes, starting at offset, out of the blob that the id names in BlobModule's
        // store.
        return reactContext
                .getNativeModule(BlobModule.class)
                .resolve(blobData.getString("blobId"), blobData.getInt("offset"), blobData.getInt("size"));
    }

    private WritableMap convertBytesToBlobData(byte[] bytes) {
        WritableMap blobData = Arguments.createMap();
        // The whole array is stored under the id that store returns, so offset is always 0 and
        // size is the byte count, for example 12 for the hello asset.
        blobData.putString("blobId", reactContext.getNativeModule(BlobModule.class).store(bytes));
        blobData.putInt("offset", 0);
        blobData.putInt("size", bytes.length);
        blobData.putString("type", "application/octet-stream");
        // Creation time in ms since the epoch, sent as a double for the same reason as in stat.
        blobData.putDouble("lastModified", System.currentTimeMillis());
        return blobData;
    }
}
