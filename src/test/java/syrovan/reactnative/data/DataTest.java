/*
 * Checks the data module's blob round trip: a byte array becomes a blob map, reads back as bytes
 * and as text, and can no longer be resolved once released.
 */
package syrovan.reactnative.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.ReadableMap;

import expo.d.tangrenjie.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
  @Test
  public void byteArrayToBlobAndBackUntilReleased() {
    TestApp.start();
    ReactNativeDataModule data = TestApp.context().getNativeModule(ReactNativeDataModule.class);
    // h, é and ! encode to 1, 2 and 1 UTF-8 bytes, which is why size is 4.
    byte[] bytes = "h\u00e9!".getBytes(StandardCharsets.UTF_8);
    ReadableMap blob = data.convertByteArrayToBlobData(TestApp.array(bytes));
    assertEquals(0, blob.getInt("offset"));
    assertEquals(4, blob.getInt("size"));
    assertEquals("application/octet-stream", blob.getString("type"));
    // Allows a minute of slack, because the map's timestamp is taken when the blob is made.
    assertEquals(System.currentTimeMillis(), blob.getDouble("lastModified"), 60_000);
    assertArrayEquals(bytes, TestApp.bytes(data.convertBlobDataToByteArray(blob)));
    assertEquals("h\u00e9!", data.convertBlobDataToString(blob));
    data.releaseBlobData(blob);
    assertNull(data.convertBlobDataToByteArray(blob));
    assertNull(data.convertBlobDataToString(null));
  }
}
