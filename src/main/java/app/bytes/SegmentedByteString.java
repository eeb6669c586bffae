/*
 * A read-only byte string that points at the data arrays of a buffer's segment chain rather than
 * copying them into one array. The constructor walks the chain twice, first to count the segments
 * it needs and then to fill segments and directory. Single-byte reads, range comparisons, hashing
 * and export step through the segments using directory. Text, hash, hex and substring results
 * first flatten everything into a contiguous ByteString copy and then delegate to it.
 */
package app.bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {

  /**
   * Parallel to the directory halves: entry i is the array whose bytes from directory[length + i]
   * onward make up the string's positions directory[i - 1] up to directory[i].
   */
  final transient byte[][] segments;
  // First half: cumulative end offsets of each segment; second half: start position inside each segment's array.
  final transient int[] directory;

  /**
   * Takes the first byteCount bytes of the buffer. The first loop throws an AssertionError on any
   * empty segment it reaches, so every directory entry ends strictly after the one before it.
   */
  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    int offset = 0;
    int segmentCount = 0;

    Segment s = buffer.head;
    while (offset < byteCount) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos");
      }
      offset += s.limit - s.pos;
      segmentCount++;
      s = s.next;
    }

    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];

    offset = 0;
    segmentCount = 0;
    s = buffer.head;
    while (offset < byteCount) {
      segments[segmentCount] = s.data;
      offset += s.limit - s.pos;
      // Clamps the last end offset so a final segment holding more than byteCount bytes is only
      // partly used.
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentCount] = offset;
      directory[segments.length + segmentCount] = s.pos;
      // Flags the source segment as shared, since this object keeps a reference to its data array.
      s.shared = true;
      segmentCount++;
      s = s.next;
    }
  }

  /**
   * Searches for pos + 1 among the cumulative ends. With ends [5, 12, 20], pos 4 finds 5 at index
   * 0, while pos 5 finds no 6 and ~i gives insertion point 1, the segment covering 5 to 11.
   */
  private int segmentIndex(int pos) {
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteString asByteString() {
    return new ByteString(toByteArray());
  }

  /**
   * Java serialization writes a flat ByteString copy in place of this object, because both fields
   * are transient.
   */
  private Object writeReplace() {
    return asByteString();
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    int segmentPos = segment == 0 ? 0 : directory[segment - 1];
    int segmentOffset = directory[segments.length + segment];
    // With pos 7 in segment 1, segmentPos 5 and a start of 3 in the array, the index read is 7 - 5
    // + 3 = 5.
    return segments[segment][pos - segmentPos + segmentOffset];
  }

  @Override public String utf8() {
    return asByteString().utf8();
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return asByteString().substring(beginIndex, endIndex);
  }

  @Override
  void write(Buffer buffer) {
    int s = 0;
    int pos = 0;
    while (s < segments.length) {
      int segmentOffset = directory[segments.length + s];
      int nextSegmentOffset = directory[s];
      // Wraps the same array, with no copy, covering exactly this segment's share: its start plus
      // the distance from the previous end offset.
      Segment segment = new Segment(segments[s], segmentOffset,
          segmentOffset + nextSegmentOffset - pos, true, false);
      // The buffer keeps a circular list, so an empty buffer gets a one-node ring and otherwise
      // the new segment is pushed after the tail (head.prev).
      if (buffer.head == null) {
        segment.prev = segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      pos = nextSegmentOffset;
      s++;
    }
    buffer.size += size();
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) return false;

    // Starts at the segment holding offset and compares piecewise. Each piece runs to the end of
    // its segment or to the remaining byteCount, whichever is smaller.
    int s = segmentIndex(offset);
    int pos = offset; // position in ByteString
    while (byteCount > 0) {
      int segmentPos = s == 0 ? 0 : directory[s - 1];
      int segmentOffset = directory[segments.length + s];
      int segmentLimit = directory[s];
      // Simplifies to segmentLimit - pos, the bytes left in segment s from pos.
      int partLimit = segmentPos + (segmentLimit - segmentPos) - pos;
      int length = Math.min(byteCount, partLimit);
      if (!other.rangeEquals(otherOffset, segments[s], pos - segmentPos + segmentOffset, length)) {
        return false;
      }
      otherOffset += length;
      pos += length;
      byteCount -= length;
      s++;
    }
    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int s = segmentIndex(offset);
    int pos = offset; // position in ByteString
    while (byteCount > 0) {
      int segmentPos = (s == 0 ? 0 : directory[s - 1]);
      int segmentOffset = directory[segments.length + s];
      int segmentLimit = directory[s];
      int segmentBaseOffset = (pos - segmentPos);
      int partLimit = (segmentLimit - segmentPos) - segmentBaseOffset;
      int length = Math.min(byteCount, partLimit);
      if (!Util.arrayRangeEquals(
          segments[s], segmentBaseOffset + segmentOffset,
          other, otherOffset,
          length)) {
        return false;
      }
      otherOffset += length;
      pos += length;
      byteCount -= length;
      s++;
    }
    return true;
  }

  @Override public String base64() {
    return asByteString().base64();
  }

  @Override public ByteString md5() {
    return asByteString().md5();
  }

  @Override public ByteString sha1() {
    return asByteString().sha1();
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // Sizes are compared first because rangeEquals only checks the first size() bytes of that.
      if (that.size() == size() && rangeEquals(0, that, 0, size())) {
        return true;
      }
    }
    return false;
  }

  @Override public ByteString sha256() {
    return asByteString().sha256();
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;
    int s = 0;
    int pos = 0;
    // Each pass copies directory[s] - pos bytes, the current segment's share, and the loop ends
    // when the result array is full.
    while (segmentOffset < result.length) {
      int segmentPos = directory[segments.length + s];
      int length = directory[s] - pos;
      System.arraycopy(segments[s], segmentPos, result, segmentOffset, length);
      segmentOffset += length;
      pos += length;
      s++;

    }
    return result;
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Zero means not yet computed, so content whose hash is 0 is hashed again on each call.
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    int s = 0;
    int pos = 0;
    while (segmentOffset < segments.length) {
      byte[] segment = segments[s];
      int segmentPos = directory[segments.length + s];
      int nextSegmentOffset = directory[s];
      int segmentLimit = segmentPos + (nextSegmentOffset - pos);
      for (int i = segmentPos; i < segmentLimit; i++) {
        // A 31-based polynomial over the bytes in order.
        result = 31 * result + segment[i];
      }
      pos = nextSegmentOffset;
      segmentOffset++;
      s++;
    }
    hashCode = result;
    return result;
  }

  @Override public String hex() {
    return asByteString().hex();
  }

  @Override public String toString() {
    return asByteString().toString();
  }
}
