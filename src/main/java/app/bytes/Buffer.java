package app.bytes;

/** A sequence of bytes that grows at its end, held in segments. */
public final class Buffer {
  // A circular list: head.prev is the tail. Null while the buffer has never held bytes.
  Segment head;
  long size;

  /** Appends source, into the tail while it owns its array and has room, else into new segments. */
  public void write(byte[] source) {
    int offset = 0;
    while (offset < source.length) {
      Segment tail = head == null ? null : head.prev;
      if (tail == null || !tail.owner || tail.limit == Segment.SIZE) {
        Segment segment = new Segment();
        if (tail == null) {
          segment.prev = segment.next = segment;
          head = segment;
        } else {
          tail.push(segment);
        }
        tail = segment;
      }
      int count = Math.min(source.length - offset, Segment.SIZE - tail.limit);
      System.arraycopy(source, offset, tail.data, tail.limit, count);
      tail.limit += count;
      offset += count;
      size += count;
    }
  }

  /** Appends the bytes of byteString; a snapshot's arrays are shared, not copied. */
  public void write(ByteString byteString) {
    byteString.write(this);
  }

  /** Returns the first byteCount bytes, sharing this buffer's segment arrays. */
  public ByteString snapshot(int byteCount) {
    if (byteCount == 0) return new ByteString(new byte[0]);
    return new SegmentedByteString(this, byteCount);
  }
}
