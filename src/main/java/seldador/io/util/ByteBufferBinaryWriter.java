/*
 * Adapts a ByteBuffer to the BinaryWriter interface. Each fixed-size write first checks that the
 * writer is open and that the buffer's remaining space holds the value. It then passes the value
 * to ByteBufferUtil, which encodes it in the buffer's byte order and advances the buffer's
 * position. Closing drops the buffer reference, and from then on every method that checks state
 * throws BinaryClosedException. Position, limit and byte order all belong to the wrapped buffer,
 * so they are shared with any code holding that buffer. Bulk writes from a ByteBuffer or a
 * BinaryReader copy only as much as fits below the limit.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;

/**
 * {@link BinaryWriter} implementation writing to a {@link ByteBuffer}.
 *
 */
public final class ByteBufferBinaryWriter implements BinaryWriter, Decorated<ByteBuffer> {

  /**
   * Seeking from the start, relative seeking in both directions, and size queries, matching what
   * seek and size handle.
   */
  private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(Capability.SEEK_BEGINN,
      Capability.SEEK_CURRENT, Capability.SEEK_CURRENT_BACKWARD, Capability.SEEK_CURRENT_FORWARD,
      Capability.SIZE);

  /**
   * Target to which data is written.
   */
  private ByteBuffer destination;

  /**
   * Create new instance.
   *
   * @param destination Initial value for {@link #destination}
   */
  public ByteBufferBinaryWriter(final ByteBuffer destination) {
    // Null is rejected because isOpen treats a null destination as closed, so accepting it would
    // give a writer that is closed from the start.
    if (destination == null) {
      throw new IllegalArgumentException("'destination' must not be null");
    }
    // The buffer is stored, not copied, so the caller and this writer see each other's changes to
    // position, limit and content.
    this.destination = destination;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // position() throws once closed, so a closed writer is described without it.
    if (!isOpen()) {
      return "ByteBufferBinaryWriter [closed]";
    }
    final StringBuilder builder = new StringBuilder();
    builder.append("ByteBufferBinaryWriter [pos=");
    builder.append(position());
    builder.append(", lim=");
    builder.append(destination.limit());
    builder.append(", cap=");
    builder.append(destination.capacity());
    builder.append("]");
    return builder.toString();
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.Decorated#getDecoratedObject()
   */
  @Override
  public ByteBuffer getDecoratedObject() {
    // Returns the live buffer, or null after close, since close clears the field.
    return destination;
  }

  /**
   * Checks if {@link #destination} is open.
   *
   * @throws BinaryClosedException Always if {@link #isOpen()} is <code>false</code>.
   */
  private void checkDestinationState() {
    // Every accessor and write calls this first, so a closed writer fails with
    // BinaryClosedException instead of a NullPointerException on the cleared field.
    if (!isOpen()) {
      throw new BinaryClosedException();
    }
  }

  /**
   * Checks remaining space in {@link #destination}.
   *
   * @param numberOfBytes Expected number of bytes which can be stored in the {@link #destination}.
   * @throws BinaryOverflowException If {@link #destination} does not have enough space left for
   * <code>numberOfBytes</code>.
   */
  private void checkDestinationSpace(final int numberOfBytes) throws BinaryException {
    // remaining() is limit minus position, so space ends at the limit, not the capacity. Example:
    // position 10, limit 12, writeInt32 needs 4, remaining is 2, so this throws and nothing is
    // written.
    if (destination.remaining() < numberOfBytes) {
      throw new BinaryOverflowException(
          "Expected number of bytes: " + numberOfBytes + ". Available space: "
              + destination.remaining());
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.io.Closeable#close()
   */
  @Override
  public void close() throws IOException {
    // Clearing the field is the whole of closing; isOpen derives from it, and a second close
    // leaves the writer closed.
    this.destination = null;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.nio.channels.Channel#isOpen()
   */
  @Override
  public boolean isOpen() {
    // The constructor guarantees a non-null destination, so a writer stays open until close is
    // called.
    return this.destination != null;
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#seek(seldador.io.util.Seek, long)
   */
  @Override
  public void seek(final Seek origin, final long bytes) {
    checkDestinationState();
    // Only the upper bound is tested, which makes the int casts below lossless for positive
    // values. ByteBuffer.position itself throws IllegalArgumentException when the new position is
    // negative or past the limit, e.g. BEGIN with 100 on a buffer whose limit is 64.
    if (bytes > Integer.MAX_VALUE) {
      throw new IndexOutOfBoundsException(
          "ByteBuffer only supports " + Integer.MAX_VALUE + " bytes");
    }
    switch (origin) {
      case BEGIN:
        this.destination.position((int) bytes);
        break;
      case CURRENT:
        // A negative offset moves backward; from position 10, CURRENT with -4 gives position 6.
        this.destination.position(this.destination.position() + (int) bytes);
        break;
      default:
        break;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.io.Flushable#flush()
   */
  @Override
  public void flush() {
    // nothing to do here
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#byteOrder()
   */
  @Override
  public ByteOrder byteOrder() {
    checkDestinationState();
    // This order decides the byte layout of multibyte writes; 0x0102 written as Int16 gives bytes
    // 01 02 for BIG_ENDIAN and 02 01 for LITTLE_ENDIAN.
    return this.destination.order();
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#position()
   */
  @Override
  public long position() {
    checkDestinationState();
    return this.destination.position();
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#size()
   */
  @Override
  public long size() {
    checkDestinationState();
    // Size is the limit, not the capacity, so writes past the limit fail the space check even when
    // capacity is larger.
    return this.destination.limit();
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt8(byte)
   */
  @Override
  public void writeInt8(final byte value) {
    checkDestinationState();
    // The space check runs before delegating, so an overflow raises BinaryOverflowException rather
    // than ByteBuffer's BufferOverflowException.
    checkDestinationSpace(1);
    ByteBufferUtil.setInt8(this.destination, value);
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt8(short)
   */
  @Override
  public void writeInt8(final short value) {
    checkDestinationState();
    checkDestinationSpace(1);
    // Only the low 8 bits are written; 0x1234 stores 0x34.
    ByteBufferUtil.setInt8(this.destination, value);
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt8(int)
   */
  @Override
  public void writeInt8(final int value) {
    checkDestinationState();
    checkDestinationSpace(1);
    ByteBufferUtil.setInt8(this.destination, value);
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt8(long)
   */
  @Override
  public void writeInt8(final long value) {
    checkDestinationState();
    checkDestinationSpace(1);
    ByteBufferUtil.setInt8(this.destination, value);
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt16(byte)
   */
  @Override
  public void writeInt16(final byte value) {
    checkDestinationState();
    checkDestinationSpace(2);
    // The byte is masked to 0..255, so -1 is written as 0x00FF, not sign-extended.
    ByteBufferUtil.setInt16(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt16(short)
   */
  @Override
  public void writeInt16(final short value) {
    checkDestinationState();
    checkDestinationSpace(2);
    ByteBufferUtil.setInt16(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt16(int)
   */
  @Override
  public void writeInt16(final int value) {
    checkDestinationState();
    checkDestinationSpace(2);
    // Only the low 16 bits are kept; 0x12345 is written as 0x2345.
    ByteBufferUtil.setInt16(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt16(long)
   */
  @Override
  public void writeInt16(final long value) {
    checkDestinationState();
    checkDestinationSpace(2);
    ByteBufferUtil.setInt16(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt24(byte)
   */
  @Override
  public void writeInt24(final byte value) {
    checkDestinationState();
    // The check matters most here: setInt24 issues three single-byte puts, so without it a buffer
    // with two bytes left could take two bytes before failing.
    checkDestinationSpace(3);
    ByteBufferUtil.setInt24(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt24(short)
   */
  @Override
  public void writeInt24(final short value) {
    checkDestinationState();
    checkDestinationSpace(3);
    ByteBufferUtil.setInt24(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt24(int)
   */
  @Override
  public void writeInt24(final int value) {
    checkDestinationState();
    checkDestinationSpace(3);
    // setInt24 orders the bytes by hand. 0x123456 becomes 12 34 56 in BIG_ENDIAN and 56 34 12 in
    // LITTLE_ENDIAN. Bits above 24 are dropped.
    ByteBufferUtil.setInt24(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt24(long)
   */
  @Override
  public void writeInt24(final long value) {
    checkDestinationState();
    checkDestinationSpace(3);
    ByteBufferUtil.setInt24(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt32(byte)
   */
  @Override
  public void writeInt32(final byte value) {
    checkDestinationState();
    checkDestinationSpace(4);
    // Masked as unsigned, so byte -1 becomes 0x000000FF.
    ByteBufferUtil.setInt32(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt32(short)
   */
  @Override
  public void writeInt32(final short value) {
    checkDestinationState();
    checkDestinationSpace(4);
    ByteBufferUtil.setInt32(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt32(int)
   */
  @Override
  public void writeInt32(final int value) {
    checkDestinationState();
    checkDestinationSpace(4);
    ByteBufferUtil.setInt32(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt32(long)
   */
  @Override
  public void writeInt32(final long value) {
    checkDestinationState();
    checkDestinationSpace(4);
    // Truncated to the low 32 bits before writing.
    ByteBufferUtil.setInt32(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt64(byte)
   */
  @Override
  public void writeInt64(final byte value) {
    checkDestinationState();
    checkDestinationSpace(8);
    ByteBufferUtil.setInt64(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt64(short)
   */
  @Override
  public void writeInt64(final short value) {
    checkDestinationState();
    checkDestinationSpace(8);
    ByteBufferUtil.setInt64(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt64(int)
   */
  @Override
  public void writeInt64(final int value) {
    checkDestinationState();
    checkDestinationSpace(8);
    // Widened unsigned, so -1 becomes 0x00000000FFFFFFFF.
    ByteBufferUtil.setInt64(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt64(long)
   */
  @Override
  public void writeInt64(final long value) {
    checkDestinationState();
    checkDestinationSpace(8);
    ByteBufferUtil.setInt64(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeFloat16(float)
   */
  @Override
  public void writeFloat16(final float value) {
    checkDestinationState();
    checkDestinationSpace(2);
    // HFloat converts the float to a 16-bit pattern, which then goes through the Int16 path and
    // takes 2 bytes.
    ByteBufferUtil.setFloat16(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeFloat32(float)
   */
  @Override
  public void writeFloat32(final float value) {
    checkDestinationState();
    checkDestinationSpace(4);
    ByteBufferUtil.setFloat32(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeFloat64(float)
   */
  @Override
  public void writeFloat64(final float value) {
    checkDestinationState();
    checkDestinationSpace(8);
    // The float is widened to double and occupies 8 bytes.
    ByteBufferUtil.setFloat64(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeFloat16(double)
   */
  @Override
  public void writeFloat16(final double value) {
    checkDestinationState();
    checkDestinationSpace(2);
    // The double is narrowed to float first, then converted to the 16-bit form.
    ByteBufferUtil.setFloat16(this.destination, (float) value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeFloat32(double)
   */
  @Override
  public void writeFloat32(final double value) {
    checkDestinationState();
    checkDestinationSpace(4);
    // Narrowing to float drops precision beyond float range.
    ByteBufferUtil.setFloat32(this.destination, (float) value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeFloat64(double)
   */
  @Override
  public void writeFloat64(final double value) {
    checkDestinationState();
    checkDestinationSpace(8);
    ByteBufferUtil.setFloat64(this.destination, value);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#writeInt8(byte[], int, int)
   */
  @Override
  public void writeInt8(final byte[] array, final int offset, final int length) {
    // Bounds are validated before the open check, so a bad range throws even on a closed writer.
    // Example: array length 10, offset 8, length 3 gives 11 > 10, so this throws.
    if (offset < 0 || length < 0 || array.length < offset + length) {
      throw new IndexOutOfBoundsException();
    }
    checkDestinationState();
    // All of length must fit; this method never writes part of the range.
    checkDestinationSpace(length);
    this.destination.put(array, offset, length);

  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#write(java.nio.ByteBuffer)
   */
  @Override
  public int write(final ByteBuffer source) {
    // Unlike the typed writes, this has no space check; it transfers what fits and reports the
    // count.
    checkDestinationState();
    if (source.remaining() > this.destination.remaining()) {
      final int transferable = this.destination.remaining();
      // The slice starts at the source's position and is capped at the destination's free space.
      // Example: source has 10 remaining and destination 4, so 4 bytes are copied, the destination
      // becomes full, and 4 is returned.
      final ByteBuffer slice = source.slice().order(source.order()).limit(transferable);
      this.destination.put(slice);
      // The slice keeps its own position, so the source is advanced by hand to mark the copied
      // bytes as consumed.
      source.position(source.position() + transferable);
      return transferable;
    } else {
      final int transferred = source.remaining();
      // This put advances both buffers' positions. An empty source yields 0.
      this.destination.put(source);
      return transferred;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#write(seldador.io.util.BinaryReader)
   */
  @Override
  public int write(final BinaryReader source) {
    // Integer.MAX_VALUE leaves the destination limit as the effective cap.
    return write(source, Integer.MAX_VALUE);
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.BinaryWriter#write(seldador.io.util.BinaryReader, int)
   */
  @Override
  public int write(final BinaryReader source, final int maxNumberOfBytes) {
    checkDestinationState();
    // The limit is saved so it can be restored after the temporary cap below.
    final int limit = this.destination.limit();
    // The limit is lowered temporarily so readTo cannot fill past maxNumberOfBytes. Long
    // arithmetic keeps position + Integer.MAX_VALUE from overflowing. Example: position 100, limit
    // 1000, max 50 gives limit 150.
    this.destination.limit(
        (int) Math.min(limit, (long) this.destination.position() + maxNumberOfBytes));
    try {
      // The count returned is whatever readTo reports for the bytes it put into the capped buffer.
      return source.readTo(this.destination);
    } finally {
      // Restores the original limit, also when the source fails, so later writes see the full
      // remaining space again.
      this.destination.limit(limit);
    }
  }

}
