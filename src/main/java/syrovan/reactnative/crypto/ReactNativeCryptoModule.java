/*
 * Exposes hashing, AES-keyed encryption and decryption, gzip and zlib deflate/inflate to
 * JavaScript as blocking synchronous calls. Every public method follows the same path. It turns
 * its input (a string, a ReadableArray of ints, or a blob map resolved through BlobModule) into a
 * byte[], runs one private byte-level helper, and converts the result back. The result goes out as
 * an array of 0–255 ints, a lower-case hex string, a UTF-8 string, or a new blob stored in
 * BlobModule. The helpers return null on null input or on the failures they catch, and every
 * converter passes null through, so such failures reach JavaScript as null. The only state is the
 * React context, used to reach BlobModule.
 */
package syrovan.reactnative.crypto;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ReactNativeCryptoModule extends ReactNativeCryptoSpec {
  public static final String NAME = "ReactNativeCrypto";
  /**
   * Needed only by the two blob converters, which both return null when it is null.
   */
  private ReactApplicationContext reactContext;

  ReactNativeCryptoModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Hashes the string's bytes in the platform default charset and returns each digest byte as an
   * unsigned int, so SHA-256 yields 32 numbers in the range 0–255.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray digest(String algorithm, String message) {
    byte[] digest = digest(algorithm, message.getBytes());
    return convertBytesToByteArray(digest);
  }

  /**
   * Same digest as above, rendered as lower-case hex; a 16-byte MD5 digest becomes 32 characters.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String hexdigest(String algorithm, String message) {
    byte[] digest = digest(algorithm, message.getBytes());
    return convertBytesToHexString(digest);
  }

  /**
   * Each array element is cut to its low 8 bits before hashing, so 255 and -1 hash identically.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray digestFromByteArray(String algorithm, ReadableArray data) {
    byte[] digest = digest(algorithm, convertByteArrayToBytes(data));
    return convertBytesToByteArray(digest);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String hexdigestFromByteArray(String algorithm, ReadableArray data) {
    byte[] digest = digest(algorithm, convertByteArrayToBytes(data));
    return convertBytesToHexString(digest);
  }

  /**
   * The hashed bytes are the blob slice named by the map's blobId, offset and size.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray digestFromBlobData(String algorithm, ReadableMap data) {
    byte[] digest = digest(algorithm, convertBlobDataToBytes(data));
    return convertBytesToByteArray(digest);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String hexdigestFromBlobData(String algorithm, ReadableMap data) {
    byte[] digest = digest(algorithm, convertBlobDataToBytes(data));
    return convertBytesToHexString(digest);
  }

  /**
   * A fresh MessageDigest per call keeps calls independent. It returns null for a null message or
   * an algorithm name the platform does not know, and callers turn that null into a null result.
   */
  private byte[] digest(String algorithm, byte[] message) {
    if (message == null) {
        return null;
    } else {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(message);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
  }
  /**
   * Splits each byte into high and low nibble and looks both up in binChar, so output is twice the
   * input length. Example: byte -1 gives v = 255, giving "ff"; byte 0x3A gives "3a".
   */
  private String convertBytesToHexString(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    final char[] binChar = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    final int len = bytes.length;
    final char[] hexChars = new char[len << 1];
    for (int j = 0; j < len; j++) {
        // Masking stops sign extension; without it a negative byte shifted by >>> 4 becomes a huge
        // index and the lookup throws.
        int v = bytes[j] & 0xFF;
        hexChars[j * 2] = binChar[v >>> 4];
        hexChars[j * 2 + 1] = binChar[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Emits unsigned values so JavaScript sees 0–255; byte -1 is pushed as 255.
   */
  private WritableArray convertBytesToByteArray(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    WritableArray byteArray = Arguments.createArray();
    for (final byte b : bytes) {
      byteArray.pushInt(b & 0xFF);
    }
    return byteArray;
  }

  /**
   * The cast keeps only the low 8 bits: 255 becomes -1 and 256 becomes 0, so both signed and
   * unsigned inputs map to the same bytes.
   */
  private byte[] convertByteArrayToBytes(ReadableArray byteArray) {
    if (byteArray == null) {
      return null;
    }
    int size = byteArray.size();
    byte[] bytes = new byte[size];
    for (int j = 0; j < size; j++) {
        bytes[j] = (byte)byteArray.getInt(j);
    }
    return bytes;
  }

  /**
   * Stores the bytes in BlobModule and returns a map shaped like JS blob data covering the whole
   * buffer. It has offset 0, size equal to the byte count, the generic octet-stream type and the
   * current time in milliseconds.
   */
  private WritableMap convertBytesToBlobData(byte[] bytes) {
    if (reactContext != null && bytes != null) {
      BlobModule blobAccess = reactContext.getNativeModule(BlobModule.class);
      WritableMap blob = Arguments.createMap();
      String blobId = blobAccess.store(bytes);
      blob.putString("blobId", blobId);
      blob.putInt("offset", 0);
      blob.putInt("size", bytes.length);
      blob.putString("type", "application/octet-stream");
      blob.putDouble("lastModified", System.currentTimeMillis());
      return blob;
    }
    return null;
  }

  /**
   * Reads blobId, offset and size from the map and asks BlobModule for exactly that slice of the
   * stored bytes.
   */
  private byte[] convertBlobDataToBytes(ReadableMap blob) {
    if (reactContext != null && blob != null) {
      BlobModule blobAccess = reactContext.getNativeModule(BlobModule.class);
      return blobAccess.resolve(blob.getString("blobId"), blob.getInt("offset"), blob.getInt("size"));
    }
    return null;
  }

  /**
   * The ts string is passed through as the Cipher transformation; decrypted bytes are decoded as
   * UTF-8, and malformed sequences become replacement characters.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String decryptByteArrayToString(ReadableArray data, ReadableArray key, ReadableArray iv, String ts) {
      byte[] message = decrypt(convertByteArrayToBytes(data), key, iv, ts);
      return message == null ? null : new String(message, StandardCharsets.UTF_8);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String decryptBlobDataToString(ReadableMap data, ReadableArray key, ReadableArray iv, String ts) {
      byte[] message = decrypt(convertBlobDataToBytes(data), key, iv, ts);
      return message == null ? null : new String(message, StandardCharsets.UTF_8);
  }

  /**
   * Encryption result is returned as unsigned ints; any failure inside encrypt comes back as null.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray encryptByteArray(ReadableArray data, ReadableArray key, ReadableArray iv, String ts) {
    byte[] result = encrypt(convertByteArrayToBytes(data), key, iv, ts);
    return convertBytesToByteArray(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray decryptByteArray(ReadableArray data, ReadableArray key, ReadableArray iv, String ts) {
    byte[] result = decrypt(convertByteArrayToBytes(data), key, iv, ts);
    return convertBytesToByteArray(result);
  }

  /**
   * Encrypted output is stored as a new blob and described by a fresh blob map.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap encryptBlobData(ReadableMap data, ReadableArray key, ReadableArray iv, String ts) {
    byte[] result = encrypt(convertBlobDataToBytes(data), key, iv, ts);
    return convertBytesToBlobData(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap decryptBlobData(ReadableMap data, ReadableArray key, ReadableArray iv, String ts) {
    byte[] result = decrypt(convertBlobDataToBytes(data), key, iv, ts);
    return convertBytesToBlobData(result);
  }

  /**
   * Decompressed gzip bytes are decoded as UTF-8; corrupt input yields null.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String ungzipByteArrayToString(ReadableArray data) {
    byte[] message = ungzip(convertByteArrayToBytes(data));
    return message == null ? null : new String(message, StandardCharsets.UTF_8);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String ungzipBlobDataToString(ReadableMap data) {
    byte[] message = ungzip(convertBlobDataToBytes(data));
    return message == null ? null : new String(message, StandardCharsets.UTF_8);
  }

  /**
   * Compresses the array's bytes into a complete gzip stream including header and trailer.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray gzipByteArray(ReadableArray data) {
    byte[] result = gzip(convertByteArrayToBytes(data));
    return convertBytesToByteArray(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray ungzipByteArray(ReadableArray data) {
    byte[] result = ungzip(convertByteArrayToBytes(data));
    return convertBytesToByteArray(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap gzipBlobData(ReadableMap data) {
    byte[] result = gzip(convertBlobDataToBytes(data));
    return convertBytesToBlobData(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap ungzipBlobData(ReadableMap data) {
    byte[] result = ungzip(convertBlobDataToBytes(data));
    return convertBytesToBlobData(result);
  }

  /**
   * Expects zlib-wrapped deflate data such as deflateByteArray produces, and decodes the inflated
   * bytes as UTF-8.
   */
  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String inflateByteArrayToString(ReadableArray data) {
    byte[] message = inflate(convertByteArrayToBytes(data));
    return message == null ? null : new String(message, StandardCharsets.UTF_8);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String inflateBlobDataToString(ReadableMap data) {
    byte[] message = inflate(convertBlobDataToBytes(data));
    return message == null ? null : new String(message, StandardCharsets.UTF_8);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray deflateByteArray(ReadableArray data) {
    byte[] result = deflate(convertByteArrayToBytes(data));
    return convertBytesToByteArray(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableArray inflateByteArray(ReadableArray data) {
    byte[] result = inflate(convertByteArrayToBytes(data));
    return convertBytesToByteArray(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap deflateBlobData(ReadableMap data) {
    byte[] result = deflate(convertBlobDataToBytes(data));
    return convertBytesToBlobData(result);
  }

  @Override
  @ReactMethod(isBlockingSynchronousMethod = true)
  public WritableMap inflateBlobData(ReadableMap data) {
    byte[] result = inflate(convertBlobDataToBytes(data));
    return convertBytesToBlobData(result);
  }

  /**
   * close() finishes compression and writes the gzip trailer into bos. Reading bos before close
   * would give a truncated stream that ungzip rejects.
   */
  private byte[] gzip(byte[] data) {
    byte[] retVal = null;
    if (data == null) {
        Log.v("Mavek", "Crypto.gzip(null)");
        return null;
    } else {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.close();
            retVal = bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
    return retVal;
  }

  /**
   * Stream buffer and read chunk are both 1024 bytes; the loop copies each chunk until read
   * returns -1. Try-with-resources closes the stream even when reading throws. Non-gzip or
   * truncated input raises IOException, which is printed and turned into null.
   */
  private byte[] ungzip(byte[] gzip) {
    byte[] retVal = null;
    if (gzip == null) {
        Log.v("Mavek", "Crypto.ungzip(null)");
        return null;
    } else {
        try (GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(gzip), 1024)) {
            int read;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            while ((read = gzipIn.read(data)) != -1) {
                bos.write(data, 0, read);
            }
            retVal = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    return retVal;
  }

  /**
   * Uses the default Deflater, so output carries the zlib header and checksum. finish() flushes
   * the remaining compressed data before close and toByteArray; empty input still gives a short
   * valid stream.
   */
  private byte[] deflate(byte[] data) {
    byte[] retVal = null;
    if (data == null) {
        Log.v("Mavek", "Crypto.deflate(null)");
        return null;
    } else {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final DeflaterOutputStream deflater = new DeflaterOutputStream(bos);
            deflater.write(data);
            deflater.finish();
            deflater.close();
            retVal = bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
    return retVal;
  }

  /**
   * Compressed bytes are pushed through InflaterOutputStream and the decompressed bytes collect in
   * bos. finish() drains any output still buffered; malformed data raises IOException and returns
   * null.
   */
  private byte[] inflate(byte[] data) {
    byte[] retVal = null;
    if (data == null) {
        Log.v("Mavek", "Crypto.inflate(null)");
        return null;
    } else {
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final InflaterOutputStream inflater = new InflaterOutputStream(bos);
            inflater.write(data);
            inflater.finish();
            inflater.close();
            retVal = bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
    return retVal;
  }

   /**
    * The key bytes are always wrapped as an AES key, while the transformation string picks mode
    * and padding, for example "AES/CBC/PKCS5Padding" with a 16-byte IV. With iv null the cipher is
    * initialised without parameters. A null or empty key makes SecretKeySpec throw
    * IllegalArgumentException, which the final catch turns into null.
    */
   private byte[] encrypt(byte[] data, ReadableArray raw, ReadableArray iv, String transformation) {
    if (data == null) {
      Log.v("Mavek", "Crypto.encrypt(null)");
      return null;
    }
    try {
      final SecretKeySpec skey = new SecretKeySpec(convertByteArrayToBytes(raw), "AES");
      if (iv == null) {
        final Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, skey);
        return cipher.doFinal(data);
      } else {
        final IvParameterSpec ivSpec = new IvParameterSpec(convertByteArrayToBytes(iv));
        final Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);
        return cipher.doFinal(data);
      }
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        return null;
    } catch (NoSuchPaddingException e) {
        e.printStackTrace();
        return null;
    } catch (InvalidAlgorithmParameterException e) {
        e.printStackTrace();
        return null;
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
  }

  /**
   * Mirrors encrypt in DECRYPT_MODE, so key, IV and transformation must match those used to
   * encrypt. A wrong key or bad padding fails in doFinal and is returned as null.
   */
  private byte[] decrypt(byte[] crypted, ReadableArray raw, ReadableArray iv, String transformation) {
    if (crypted == null) {
      Log.v("Mavek", "Crypto.decrypt(null)");
      return null;
    }
    try {
      final SecretKeySpec skey = new SecretKeySpec(convertByteArrayToBytes(raw), "AES");
      if (iv == null) {
        final Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, skey);
        return cipher.doFinal(crypted);
      } else {
        final IvParameterSpec ivSpec = new IvParameterSpec(convertByteArrayToBytes(iv));
        final Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
        return cipher.doFinal(crypted);
      }
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        return null;
    } catch (NoSuchPaddingException e) {
        e.printStackTrace();
        return null;
    } catch (InvalidAlgorithmParameterException e) {
        e.printStackTrace();
        return null;
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
  }

  /**
   * NAME is the name JavaScript looks the module up by, and the package matches it in getModule.
   */
  @Override
  public String getName() {
    return NAME;
  }
}
