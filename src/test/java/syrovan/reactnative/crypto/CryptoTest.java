/*
 * Exercises the crypto module through the bridge shapes JS uses: hashing, AES, gzip and deflate,
 * each on int byte arrays and on blob maps. The data module turns byte arrays into blobs and back.
 * Each test ends by checking that bad input makes a synchronous method return null rather than
 * throw.
 */
package syrovan.reactnative.crypto;

import static expo.d.tangrenjie.TestApp.array;
import static expo.d.tangrenjie.TestApp.bytes;
import static org.junit.Assert.*;

import com.facebook.react.bridge.ReadableMap;

import expo.d.tangrenjie.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import syrovan.reactnative.data.ReactNativeDataModule;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
  /**
   * ü and ß take two UTF-8 bytes each, so BYTES has 7 bytes for 5 characters, which catches any
   * charset mix-up.
   */
  static final String TEXT = "gr\u00fc\u00dfe";
  static final byte[] BYTES = TEXT.getBytes(StandardCharsets.UTF_8);
  private ReactNativeCryptoModule crypto;
  private ReactNativeDataModule data;

  @Before
  public void start() {
    TestApp.start();
    crypto = TestApp.context().getNativeModule(ReactNativeCryptoModule.class);
    data = TestApp.context().getNativeModule(ReactNativeDataModule.class);
  }

  private ReadableMap blob(byte[] bytes) {
    return data.convertByteArrayToBlobData(array(bytes));
  }

  private byte[] bytesOf(ReadableMap blob) {
    return bytes(data.convertBlobDataToByteArray(blob));
  }

  @Test
  public void hashesStringsBytesAndBlobs() {
    // This is the expected SHA-256 hex of abc; the raw digest below must be its 32 bytes, starting
    // with 0xba.
    var abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    assertEquals(abc, crypto.hexdigest("SHA-256", "abc"));
    var digest = bytes(crypto.digest("SHA-256", "abc"));
    assertEquals(32, digest.length);
    assertEquals(0xba, digest[0] & 0xFF);
    var raw = "abc".getBytes();
    assertEquals(abc, crypto.hexdigestFromByteArray("SHA-256", array(raw)));
    assertEquals(abc, crypto.hexdigestFromBlobData("SHA-256", blob(raw)));
    // Hashing the string must equal hashing its UTF-8 bytes.
    assertEquals(crypto.hexdigestFromByteArray("MD5", array(BYTES)), crypto.hexdigest("MD5", TEXT));
    assertNull(crypto.hexdigest("NO-SUCH-HASH", "abc"));
  }

  @Test
  public void aesEncryptsAndDecrypts() {
    // The key is 16 ASCII bytes, an AES-128 key, and the IV is 16 bytes, one AES block.
    var key = array("0123456789abcdef".getBytes());
    var iv = array(new byte[16]);
    var ts = "AES/CBC/PKCS5Padding";
    var sealed = crypto.encryptByteArray(array(BYTES), key, iv, ts);
    // PKCS5 padding rounds 7 bytes up to one 16-byte block.
    assertEquals(16, sealed.size());
    assertArrayEquals(BYTES, bytes(crypto.decryptByteArray(sealed, key, iv, ts)));
    assertEquals(TEXT, crypto.decryptByteArrayToString(sealed, key, iv, ts));
    var sealedBlob = crypto.encryptBlobData(blob(BYTES), key, iv, ts);
    assertArrayEquals(BYTES, bytesOf(crypto.decryptBlobData(sealedBlob, key, iv, ts)));
    assertEquals(TEXT, crypto.decryptBlobDataToString(sealedBlob, key, iv, ts));
    // 15 bytes is not a valid AES key length, so encryption fails and returns null.
    assertNull(crypto.encryptByteArray(array(BYTES), array(new byte[15]), iv, ts));
    // The 7 plain bytes are not a whole block, so decrypting them fails and both string forms give
    // null.
    assertNull(crypto.decryptByteArrayToString(array(BYTES), key, iv, ts));
    assertNull(crypto.decryptBlobDataToString(blob(BYTES), key, iv, ts));
  }

  @Test
  public void gzipsAndUngzips() {
    var packed = crypto.gzipByteArray(array(BYTES));
    // 0x1f 0x8b is the gzip magic number that starts every gzip stream.
    assertEquals(0x1f, packed.getInt(0));
    assertEquals(0x8b, packed.getInt(1));
    assertArrayEquals(BYTES, bytes(crypto.ungzipByteArray(packed)));
    assertEquals(TEXT, crypto.ungzipByteArrayToString(packed));
    var packedBlob = crypto.gzipBlobData(blob(BYTES));
    assertArrayEquals(BYTES, bytesOf(crypto.ungzipBlobData(packedBlob)));
    assertEquals(TEXT, crypto.ungzipBlobDataToString(packedBlob));
    // Plain bytes lack the gzip header, so unpacking fails and returns null.
    assertNull(crypto.ungzipByteArray(array(BYTES)));
    assertNull(crypto.ungzipByteArrayToString(array(BYTES)));
    assertNull(crypto.ungzipBlobDataToString(blob(BYTES)));
  }

  @Test
  public void deflatesAndInflates() {
    var packed = crypto.deflateByteArray(array(BYTES));
    // 0x78 is the usual first byte of a zlib stream, so deflate output carries the zlib header.
    assertEquals(0x78, packed.getInt(0));
    assertArrayEquals(BYTES, bytes(crypto.inflateByteArray(packed)));
    assertEquals(TEXT, crypto.inflateByteArrayToString(packed));
    var packedBlob = crypto.deflateBlobData(blob(BYTES));
    assertArrayEquals(BYTES, bytesOf(crypto.inflateBlobData(packedBlob)));
    assertEquals(TEXT, crypto.inflateBlobDataToString(packedBlob));
    assertNull(crypto.inflateByteArrayToString(array(BYTES)));
    assertNull(crypto.inflateBlobDataToString(blob(BYTES)));
  }
}
