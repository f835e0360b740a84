/*
 * Drives the fs module the way JS would: synchronous methods directly, and async methods through a
 * RecordingPromise. The tests run against the app's document, cache and assets folders and
 * Robolectric's content resolver. Each test writes its own files, checks the success paths, then
 * checks the matching failure path, usually a missing file.
 */
package syrovan.reactnative.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.blob.BlobModule;

import expo.d.tangrenjie.TestApp;
import expo.d.tangrenjie.TestApp.RecordingPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FsTest {
  private ReactNativeFsModule fs;
  private File dir;

  @Before
  public void start() {
    TestApp.start();
    fs = TestApp.context().getNativeModule(ReactNativeFsModule.class);
    // Files made by write, and most paths below, live under this files folder.
    dir = new File(fs.getDocumentDirectoryPath());
  }

  /**
   * Expects the call to settle before it returns, since the module settles on the calling thread,
   * and to resolve; returns the resolved value.
   */
  private static Object resolves(Consumer<Promise> call) {
    RecordingPromise promise = new RecordingPromise();
    call.accept(promise);
    assertTrue(promise.isSettled());
    assertNull(promise.rejection);
    return promise.value;
  }

  /**
   * Only checks that some rejection message was recorded, and returns that message.
   */
  private static String rejects(Consumer<Promise> call) {
    RecordingPromise promise = new RecordingPromise();
    call.accept(promise);
    assertNotNull(promise.rejection);
    return promise.rejection;
  }

  private String write(String name, String contents) throws IOException {
    File file = new File(dir, name);
    // Files.write creates or truncates the file but not its parent folders, so nested names need
    // their folders made first.
    Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  private static String read(String path) throws IOException {
    return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Resolves a blob map directly through BlobModule, without the fs module's own converters.
   */
  private byte[] bytesOf(ReadableMap blob) {
    return TestApp.context().getNativeModule(BlobModule.class)
        .resolve(blob.getString("blobId"), blob.getInt("offset"), blob.getInt("size"));
  }

  private static WritableArray paths(String... paths) {
    WritableArray array = Arguments.createArray();
    for (String path : paths) {
      array.pushString(path);
    }
    return array;
  }

  @Test
  public void writesAndReadsFilesAsStringBytesAndBlob() throws IOException {
    String path = new File(dir, "note.txt").getPath();
    // é makes the stored text 6 bytes for 5 characters, so all three readers are checked against
    // the UTF-8 bytes.
    resolves(p -> fs.writeFileFromStringAsync(path, "h\u00e9llo", false, p));
    assertEquals("h\u00e9llo", fs.readFileAsString(path, "utf-8"));
    byte[] utf8 = "h\u00e9llo".getBytes(StandardCharsets.UTF_8);
    assertArrayEquals(utf8, TestApp.bytes(fs.readFileAsByteArray(path)));
    assertArrayEquals(utf8, bytesOf(fs.readFileAsBlobData(path)));

    // Appends one byte, then an asset's bytes through a blob, then overwrites with append false,
    // checking the file after each step.
    resolves(p -> fs.writeFileFromByteArrayAsync(TestApp.array(new byte[] {'!'}), path, true, p));
    assertEquals("h\u00e9llo!", read(path));
    ReadableMap blob = fs.readAssetAsBlobData("hello.txt");
    resolves(p -> fs.writeFileFromBlobDataAsync(blob, path, true, p));
    // Asset hello.txt holds hello asset plus a newline, which lands after the earlier text.
    assertEquals("h\u00e9llo!hello asset\n", read(path));
    resolves(p -> fs.writeFileFromStringAsync(path, "new", false, p));
    assertEquals("new", read(path));

    String missing = new File(dir, "missing.txt").getPath();
    assertNull(fs.readFileAsString(missing, "utf-8"));
    assertNull(fs.readFileAsByteArray(missing));
    // missing.txt does not exist, so a file under it has no parent folder and the write rejects.
    rejects(p -> fs.writeFileFromStringAsync(new File(missing, "x").getPath(), "x", false, p));
  }

  @Test
  public void statsFilesAndReadsDirectories() throws IOException {
    String file = write("five.txt", "12345");
    assertTrue(fs.exists(file));
    ReadableMap stat = fs.stat(file);
    assertEquals("five.txt", stat.getString("name"));
    assertEquals(file, stat.getString("path"));
    // size crosses the bridge as a double, and getInt reads the whole number 5.
    assertEquals(5, stat.getInt("size"));
    assertTrue(stat.getBoolean("isFile"));
    assertFalse(stat.getBoolean("isDirectory"));
    // Compared as a long after the double round trip; ms timestamps fit a double exactly.
    assertEquals(new File(file).lastModified(), (long) stat.getDouble("lastModified"));
    assertTrue(fs.stat(dir.getPath()).getBoolean("isDirectory"));
    assertEquals(5, ((ReadableMap) resolves(p -> fs.statAsync(file, p))).getInt("size"));

    String missing = new File(dir, "missing").getPath();
    assertFalse(fs.exists(missing));
    assertNull(fs.stat(missing));
    rejects(p -> fs.statAsync(missing, p));

    new File(dir, "sub").mkdir();
    // Only five.txt and sub are expected, so the folder must hold nothing this test did not make.
    ReadableArray entries = (ReadableArray) resolves(p -> fs.readDirAsync(dir.getPath(), p));
    Map<String, ReadableMap> byName = new HashMap<>();
    for (int i = 0; i < entries.size(); i++) {
      byName.put(entries.getMap(i).getString("name"), entries.getMap(i));
    }
    assertEquals(2, byName.size());
    assertEquals(5, byName.get("five.txt").getInt("size"));
    assertTrue(byName.get("sub").getBoolean("isDirectory"));
    // A file is not a folder, so listFiles is null and the call rejects.
    rejects(p -> fs.readDirAsync(file, p));
  }

  @Test
  public void managesDirectoriesAndFiles() throws IOException {
    assertEquals(TestApp.context().getCacheDir().getAbsolutePath(), fs.getCacheDirectoryPath());
    assertEquals(TestApp.context().getFilesDir().getAbsolutePath(), fs.getDocumentDirectoryPath());

    File deep = new File(dir, "a/b/c");
    // The second call must also resolve, because an existing folder counts as made.
    resolves(p -> fs.makeDirsAsync(deep.getPath(), p));
    assertTrue(deep.isDirectory());
    resolves(p -> fs.makeDirsAsync(deep.getPath(), p));
    // write cannot make folders, so this line depends on a/b/c already existing.
    String inside = write("a/b/c/in.txt", "in");

    String target = new File(dir, "moved.txt").getPath();
    resolves(p -> fs.moveFileAsync(inside, target, p));
    assertFalse(new File(inside).exists());
    assertEquals("in", read(target));
    // The source is gone, so both the rename and the copy fallback fail.
    rejects(p -> fs.moveFileAsync(inside, target, p));

    write("a/b/left.txt", "left");
    // a holds b/left.txt and the now empty b/c, all removed depth first; a second removal finds
    // nothing and rejects.
    resolves(p -> fs.removeDirsAsync(new File(dir, "a").getPath(), p));
    assertFalse(new File(dir, "a").exists());
    rejects(p -> fs.removeDirsAsync(new File(dir, "a").getPath(), p));

    resolves(p -> fs.deleteFileAsync(target, p));
    assertFalse(new File(target).exists());
    rejects(p -> fs.deleteFileAsync(target, p));
  }

  @Test
  public void readsAssets() {
    // Assets are read by a path relative to the app's assets root.
    assertEquals("hello asset\n", fs.readAssetAsString("hello.txt", "utf-8"));
    assertEquals("hello asset\n", resolves(p -> fs.readAssetAsync("hello.txt", "utf-8", p)));
    byte[] bytes = "hello asset\n".getBytes(StandardCharsets.UTF_8);
    assertArrayEquals(bytes, TestApp.bytes(fs.readAssetAsByteArray("hello.txt")));
    assertArrayEquals(bytes, bytesOf(fs.readAssetAsBlobData("hello.txt")));
    assertNull(fs.readAssetAsString("missing.txt", "utf-8"));
    rejects(p -> fs.readAssetAsync("missing.txt", "utf-8", p));
  }

  @Test
  public void zipsFiles() throws IOException {
    String one = write("one.txt", "first");
    String two = write("two.bin", "second");
    String zip = new File(dir, "out.zip").getPath();
    // Resolves with the zip's own path, since the first argument is the archive being written.
    assertEquals(zip, resolves(p -> fs.zipAsync(zip, paths(one, two), false, p)));

    Map<String, String> entries = new HashMap<>();
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        entries.put(entry.getName(), new String(readAll(in), StandardCharsets.UTF_8));
      }
    }
    // Entries are keyed by bare file name and hold each file's text.
    assertEquals(Map.of("one.txt", "first", "two.bin", "second"), entries);

    // out.zip now exists, so without overwrite the call is refused; with overwrite the archive is
    // rebuilt holding only one.txt.
    rejects(p -> fs.zipAsync(zip, paths(one), false, p));
    resolves(p -> fs.zipAsync(zip, paths(one), true, p));
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      assertEquals("one.txt", in.getNextEntry().getName());
      assertNull(in.getNextEntry());
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // On a ZipInputStream this reads only to the end of the current entry.
    in.transferTo(out);
    return out.toByteArray();
  }

  @Test
  public void mergesFilesInOrder() throws IOException {
    String one = write("part1", "ab");
    String two = write("part2", "cd");
    String merged = new File(dir, "merged").getPath();
    resolves(p -> fs.mergeFilesAsync(merged, paths(one, two), false, p));
    // Parts are joined in the order given, with no separator.
    assertEquals("abcd", read(merged));
    assertTrue(new File(one).exists());

    // The reversed order gives cdab, and removeSource deletes both parts after the merge.
    resolves(p -> fs.mergeFilesAsync(merged, paths(two, one), true, p));
    assertEquals("cdab", read(merged));
    assertFalse(new File(one).exists());
    assertFalse(new File(two).exists());
    // one was deleted above, so opening it fails and the merge rejects.
    rejects(p -> fs.mergeFilesAsync(merged, paths(one), false, p));
  }

  @Test
  public void savesToMediaStoreAndCopiesContent() throws IOException {
    String image = write("red.png", "png bytes");
    String uri = (String) resolves(p -> fs.saveMediaStoreImageAsync(image, "Album", "red.png", "image/png", p));
    // The message shows the actual URI if the prefix check fails.
    assertTrue(uri, uri.startsWith("content://media/external/images/"));
    ReadableArray images = (ReadableArray) resolves(fs::getMediaStoreImagesAsync);
    // Exactly one image is expected: the entry just saved.
    assertEquals(1, images.size());
    assertEquals(uri, images.getMap(0).getString("uri"));
    assertEquals("red.png", images.getMap(0).getString("name"));
    assertEquals("image/png", images.getMap(0).getString("mimeType"));
    assertEquals("png bytes", readContent(uri));

    // The same file serves as the video source; MediaStore receives only the bytes, so the video
    // reads back the same text.
    String video = (String) resolves(p -> fs.saveMediaStoreVideoAsync(image, "Clips", "clip.mp4", "video/mp4", p));
    assertTrue(video, video.startsWith("content://media/external/video/"));
    assertEquals("png bytes", readContent(video));

    String download = (String) resolves(p -> fs.copyToPublicDirectoryAsync(image, "text/plain", "copy.txt", p));
    assertTrue(download, download.startsWith("content://media/external/downloads/"));
    // Copies the Downloads entry back out, and its display name copy.txt becomes the local file
    // name under cache/in.
    String cached = (String) resolves(p -> fs.copyToLocalFromContentUriAsync("cache", "in", download, p));
    assertEquals(new File(fs.getCacheDirectoryPath(), "in/copy.txt").getPath(), cached);
    assertEquals("png bytes", read(cached));
    String kept = (String) resolves(p -> fs.copyToLocalFromContentUriAsync("document", "kept", download, p));
    assertEquals(new File(dir, "kept/copy.txt").getPath(), kept);

    // A missing source rejects, because it is opened before any MediaStore insert.
    rejects(p -> fs.saveMediaStoreImageAsync(new File(dir, "missing").getPath(), "Album", "x.png", "image/png", p));
  }

  private static String readContent(String uri) throws IOException {
    // Reads any content URI through the app's ContentResolver so the stored bytes can be compared.
    try (InputStream in = TestApp.context().getContentResolver().openInputStream(android.net.Uri.parse(uri))) {
      return new String(readAll(in), StandardCharsets.UTF_8);
    }
  }
}
