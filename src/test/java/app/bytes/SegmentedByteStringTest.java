/*
 * Builds one buffer from a 5000-byte write and a 15000-byte write, then checks that snapshots of
 * it read, compare, hash, convert, serialize and copy like a contiguous ByteString. JUnit makes a
 * fresh instance per test, so each test starts from the same buffer and array.
 */
package app.bytes;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** Snapshots of a buffer written in several calls, over three segments. */
public class SegmentedByteStringTest {
  private final byte[] bytes = new byte[20000];
  private final Buffer buffer = new Buffer();

  public SegmentedByteStringTest() {
    // Bytes cycle through the letters a to z, so neighbours always differ; index 8191 holds 'b'
    // and 8192 holds 'c'.
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ('a' + i % 26);
    // The next write fills the 3192 bytes left here, then 8192 into a second segment and 3616 into
    // a third, so boundaries fall at 8192 and 16384.
    buffer.write(Arrays.copyOfRange(bytes, 0, 5000));
    buffer.write(Arrays.copyOfRange(bytes, 5000, 20000));
  }

  @Test public void snapshotReadsBytesAndKeepsThemWhenBufferGrows() {
    ByteString snapshot = buffer.snapshot(18000);
    assertEquals(18000, snapshot.size());
    // The last byte of the first segment and the first byte of the second.
    assertEquals(bytes[8191], snapshot.getByte(8191));
    assertEquals(bytes[8192], snapshot.getByte(8192));
    assertEquals(bytes[17999], snapshot.getByte(17999));
    assertArrayEquals(Arrays.copyOf(bytes, 18000), snapshot.toByteArray());

    // Appends past byte 20000; the 18000-byte snapshot taken earlier must read the same.
    buffer.write(new byte[] {1, 2, 3});
    assertArrayEquals(Arrays.copyOf(bytes, 18000), snapshot.toByteArray());
  }

  @Test public void snapshotEqualsContiguousBytes() {
    ByteString snapshot = buffer.snapshot(20000);
    ByteString contiguous = new ByteString(bytes.clone());
    assertEquals(contiguous, snapshot);
    assertEquals(snapshot, contiguous);
    assertEquals(contiguous.hashCode(), snapshot.hashCode());
    // Bytes 8000 to 17000 cross both segment boundaries; the false case would end at 21000, past
    // the 20000 bytes, so rangeEquals rejects it.
    assertTrue(snapshot.rangeEquals(8000, contiguous, 8000, 9000));
    assertTrue(contiguous.substring(8000, 17000).rangeEquals(0, snapshot, 8000, 9000));
    assertFalse(snapshot.rangeEquals(12000, contiguous, 12000, 9000));

    byte[] other = bytes.clone();
    // Changes the first byte of the third segment, so equality must compare past the first two.
    other[16384]++;
    assertNotEquals(new ByteString(other), snapshot);
    assertNotEquals(snapshot, new ByteString(other));
    assertNotEquals(buffer.snapshot(19999), snapshot);
  }

  @Test public void writesSnapshotIntoAnotherBuffer() {
    ByteString snapshot = buffer.snapshot(18000);
    Buffer other = new Buffer();
    other.write(new byte[] {7});
    // The snapshot lands between other bytes; the last two checks show neither the snapshot nor
    // its source buffer changed.
    other.write(snapshot);
    other.write(new byte[] {8, 9});

    byte[] expected = new byte[18003];
    expected[0] = 7;
    System.arraycopy(bytes, 0, expected, 1, 18000);
    expected[18001] = 8;
    expected[18002] = 9;
    assertArrayEquals(expected, other.snapshot(18003).toByteArray());
    assertArrayEquals(Arrays.copyOf(bytes, 18000), snapshot.toByteArray());
    assertArrayEquals(bytes, buffer.snapshot(20000).toByteArray());
  }

  @Test public void convertsAsContiguousBytes() {
    ByteString snapshot = buffer.snapshot(20000);
    ByteString contiguous = new ByteString(bytes);
    assertEquals(contiguous.utf8(), snapshot.utf8());
    assertEquals(contiguous.substring(8000, 9000), snapshot.substring(8000, 9000));
    assertEquals(contiguous.base64(), snapshot.base64());
    assertEquals(contiguous.hex(), snapshot.hex());
    assertEquals(contiguous.md5(), snapshot.md5());
    assertEquals(contiguous.sha1(), snapshot.sha1());
    assertEquals(contiguous.sha256(), snapshot.sha256());
    assertEquals(contiguous.toString(), snapshot.toString());

    ByteString abc = new ByteString("abc".getBytes(StandardCharsets.UTF_8));
    assertEquals("abc", abc.utf8());
    assertEquals("bc", abc.substring(1, 3).utf8());
    assertEquals("YWJj", abc.base64());
    assertEquals("616263", abc.hex());
    // Fixed expected strings check the digests and hex output for "abc" on their own.
    assertEquals("900150983cd24fb0d6963f7d28e17f72", abc.md5().hex());
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", abc.sha1().hex());
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", abc.sha256().hex());
  }

  @Test public void serializesAsPlainByteString() throws Exception {
    ByteString snapshot = buffer.snapshot(20000);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new ObjectOutputStream(out).writeObject(snapshot);
    Object read = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
    // What is read back must be exactly ByteString, yet still equal the snapshot.
    assertSame(ByteString.class, read.getClass());
    assertEquals(snapshot, read);
  }

  @Test public void rejectsRangesOutsideTheBytes() {
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> buffer.snapshot(20001));
    ByteString snapshot = buffer.snapshot(10000);
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> snapshot.getByte(10000));
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> snapshot.getByte(-1));
    // endIndex 10001 is one past this snapshot's 10000 bytes.
    assertThrows(ArrayIndexOutOfBoundsException.class, () -> snapshot.substring(9000, 10001));
  }
}
