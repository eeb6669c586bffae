package app.bytes;

/** A part of a buffer: the bytes of data from pos up to limit, in a circular linked list. */
final class Segment {
  static final int SIZE = 8192;

  final byte[] data;
  int pos;
  int limit;
  // Another segment or a byte string reads the same array.
  boolean shared;
  // This segment owns the array and may append to it past limit.
  boolean owner;
  Segment next;
  Segment prev;

  Segment() {
    this(new byte[SIZE], 0, 0, false, true);
  }

  Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /** Puts segment after this one in the circular list and returns it. */
  Segment push(Segment segment) {
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }
}
