package app.bytes;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/** An immutable sequence of bytes, held contiguously in one array. */
public class ByteString implements Serializable {
  private static final long serialVersionUID = 1L;

  final byte[] data;
  // Zero means not yet computed; otherwise Arrays.hashCode of the bytes.
  transient int hashCode;

  /** Wraps data without copying it: the caller must not change the array afterwards. */
  public ByteString(byte[] data) {
    this.data = data;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  /** Returns a copy of the bytes. */
  public byte[] toByteArray() {
    return data.clone();
  }

  /** Appends these bytes to buffer. */
  void write(Buffer buffer) {
    buffer.write(data);
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  /** The bytes from beginIndex up to endIndex. */
  public ByteString substring(int beginIndex, int endIndex) {
    Util.checkOffsetAndCount(data.length, beginIndex, endIndex - beginIndex);
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  /** The bytes as Base64 text. */
  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public ByteString md5() {
    return digest("MD5");
  }

  public ByteString sha1() {
    return digest("SHA-1");
  }

  public ByteString sha256() {
    return digest("SHA-256");
  }

  /** The bytes as lowercase hex text. */
  public String hex() {
    return HexFormat.of().formatHex(data);
  }

  private ByteString digest(String algorithm) {
    try {
      return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    return o instanceof ByteString && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    if (hashCode == 0) hashCode = Arrays.hashCode(data);
    return hashCode;
  }

  @Override public String toString() {
    return "[hex=" + hex() + "]";
  }
}
