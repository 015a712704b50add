package seldador.io.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Static utility methods for extracting data from and write data to {@link ByteBuffer}s.
 *
 */
public final class ByteBufferUtil {

  /**
   * Throwing here also prevents instantiation through reflection.
   */
  private ByteBufferUtil() {
    throw new UnsupportedOperationException();
  }

  /**
   * Extracts a byte (8 bits, signed) from a {@link ByteBuffer}.
   *
   * @param buffer Source of data
   * @return A byte (8 bits, signed) from a {@link ByteBuffer}.
   */
  public static byte getInt8(final ByteBuffer buffer) {
    return buffer.get();
  }

  /**
   * Extracts an unsigned byte (8 bits, unsigned) from a {@link ByteBuffer}. Since Java does not
   * support unsigned data types the returned value is an int (32 bits, signed).
   *
   * @param buffer Source of data
   * @return An unsigned byte (8 bits, unsigned) from a {@link ByteBuffer}.
   */
  public static int getUInt8(final ByteBuffer buffer) {
    return Byte.toUnsignedInt(buffer.get());
  }

  /**
   * Writes a byte (8 bits, signed) into a {@link ByteBuffer}.
   *
   * @param buffer The destination buffer
   * @param value The value to be written.
   */
  public static void setInt8(final ByteBuffer buffer, final byte value) {
    buffer.put(value);
  }

  /**
   * Writes the lowest 8 bits of a <code>short</code> into a {@link ByteBuffer}.
   *
   * @param buffer The destination buffer
   * @param value The value to be written.
   */
  public static void setInt8(final ByteBuffer buffer, final short value) {
    setInt8(buffer, (byte) value);
  }

  /**
   * Writes the lowest 8 bits of an <code>int</code> into a {@link ByteBuffer}.
   *
   * @param buffer The destination buffer
   * @param value The value to be written.
   */
  public static void setInt8(final ByteBuffer buffer, final int value) {
    setInt8(buffer, (byte) value);
  }

  /**
   * Writes the lowest 8 bits of a <code>long</code> into a {@link ByteBuffer}.
   *
   * @param buffer The destination buffer
   * @param value The value to be written. (a signed <code>long</code>) is truncated to 8 bits.
   */
  public static void setInt8(final ByteBuffer buffer, final long value) {
    setInt8(buffer, (byte) value);
  }

  /**
   * Extracts a 16 bit (signed) integer from a {@link ByteBuffer}.
   *
   * @param buffer Source of data
   * @return A 16 bit (signed) integer from a {@link ByteBuffer}.
   */
  public static short getInt16(final ByteBuffer buffer) {
    return buffer.getShort();
  }

  /**
   * Extracts a 16 bit (unsigned) integer from a {@link ByteBuffer}. and returns it as a 32 bit
   * (signed) integer. This means the most significant 16 bits are <code>0</code> in any cases. Java
   * does not support unsigned data types.
   *
   * @param buffer Source of data
   * @return A 16 bit (unsigned) integer from a {@link ByteBuffer}.
   */
  public static int getUInt16(final ByteBuffer buffer) {
    return Short.toUnsignedInt(buffer.getShort());
  }

  /**
   * Writes an unsigned 8 bit integer into a 16 bit area of a {@link ByteBuffer}. The written value
   * only has values in the 8 bit area. The other values are <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt16(final ByteBuffer buffer, final byte value) {
    // The mask zero-extends, so -1 becomes 0x00FF.
    setInt16(buffer, (short) (value & 0xff));
  }

  /**
   * Writes a signed 16 bit integer into a {@link ByteBuffer}.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt16(final ByteBuffer buffer, final short value) {
    buffer.putShort(value);
  }

  /**
   * Writes an <em>unsigned</em> 16 bit integer into a {@link ByteBuffer}. Because Java does not
   * support unsigned data types this function expects a 32 bit integer but only <code>16</code> bit
   * valid values are actually used.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt16(final ByteBuffer buffer, final int value) {
    // Only the low 16 bits survive; 0x12345 is written as 0x2345.
    setInt16(buffer, (short) (value & 0xFFFF));
  }

  /**
   * Writes an <em>unsigned</em> 16 bit integer into a {@link ByteBuffer}. Because Java does not
   * support unsigned data types this function expects a 64 bit integer (<code>long</code>) but only
   * 16 bit valid values are actually used.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt16(final ByteBuffer buffer, final long value) {
    setInt16(buffer, (short) (value & 0xFFFFL));
  }

  /**
   * Extracts a 24 bit (signed) integer from a {@link ByteBuffer}. The returned value is given as a
   * 32 bit (signed) integer. This means that the value is sign extended.
   *
   * @param buffer Source of data.
   * @return 24 bit (signed) integer returned as sign extended 32 bit integer.
   */
  public static int getInt24(final ByteBuffer buffer) {
    // Bytes are read in stream order. For big-endian, byte2 is the most significant; for
    // little-endian, it is the least significant.
    final byte byte2 = buffer.get();
    final byte byte1 = buffer.get();
    final byte byte0 = buffer.get();
    if (ByteOrder.BIG_ENDIAN.equals(buffer.order())) {
      // byte2 is not masked, so its sign fills the upper 8 bits. For example, FF FF FE big-endian
      // gives -2.
      return (byte2 << 16) | (byte1 & 0xff) << 8 | (byte0 & 0xff);
    } else {
      // In little-endian order the last byte read carries the sign.
      return (byte0 << 16) | (byte1 & 0xff) << 8 | (byte2 & 0xff);
    }
  }

  /**
   * Extracts a 24 bit (unsigned) integer from a {@link ByteBuffer}. The returned value is given as
   * a 32 bit (signed) integer. This means that the value is <strong>not</strong> sign extended and
   * the most significant byte is <code>0x00</code> in any case.
   *
   * @param buffer Source of data.
   * @return 24 bit (unsigned) integer returned as 32 bit integer, <strong>not</strong> sign
   * extended.
   */
  public static int getUInt24(final ByteBuffer buffer) {
    // The mask removes the sign extension, so FF FF FE gives 16777214 instead of -2.
    return 0x00ffffff & getInt24(buffer);
  }

  /**
   * Writes an <em>unsigned</em> 8 bit integer into a 24 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 8 bit area. The other values are
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt24(final ByteBuffer buffer, final byte value) {
    // Zero-extends the byte, so -1 is written as 0x0000FF.
    setInt24(buffer, value & 0xFF);
  }

  /**
   * Writes an <em>unsigned</em> 16 bit integer into a 24 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 16 bit area. The other values are
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt24(final ByteBuffer buffer, final short value) {
    // Zero-extends the short, so -1 is written as 0x00FFFF.
    setInt24(buffer, value & 0xFFFF);
  }

  /**
   * Writes an <em>unsigned</em> 24 bit integer into a {@link ByteBuffer}. Because Java does not
   * support unsigned data types this function expects a 32 bit integer but only <code>24</code> bit
   * valid values are actually used.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt24(final ByteBuffer buffer, final int value) {
    // Bits above 23 are dropped. 0x123456 is written as 12 34 56 in big-endian order and 56 34 12
    // in little-endian order.
    final byte byte2 = (byte) ((value >> 16) & 0xFF);
    final byte byte1 = (byte) ((value >> 8) & 0xFF);
    final byte byte0 = (byte) (value & 0xFF);
    if (ByteOrder.BIG_ENDIAN.equals(buffer.order())) {
      buffer.put(byte2).put(byte1).put(byte0);
    } else {
      buffer.put(byte0).put(byte1).put(byte2);
    }
  }

  /**
   * Writes an <em>unsigned</em> 24 bit integer into a {@link ByteBuffer}. Because Java does not
   * support unsigned data types this function expects a 64 bit interger (<code>long</code>) but
   * only <code>24</code> bit valid values are actually used.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt24(final ByteBuffer buffer, final long value) {
    // Keeps the low 24 bits; 0x1ABCDEF is written as 0xABCDEF.
    setInt24(buffer, (int) (value & 0xFFFFFFL));
  }

  /**
   * Extracts a 32 bit (signed) integer from a {@link ByteBuffer}.
   *
   * @param buffer Source of data.
   * @return 32 bit (signed) integer.
   */
  public static int getInt32(final ByteBuffer buffer) {
    return buffer.getInt();
  }

  /**
   * Extracts a 32 bit (unsigned) integer from a {@link ByteBuffer}. Because Java does not support
   * unsigned data types the return value is a 64 bit (<code>long</code>) value.
   *
   * @param buffer Source of data.
   * @return 32 bit (usigned) integer LONG.
   */
  public static long getUInt32(final ByteBuffer buffer) {
    // Zero-extended into a long, so FF FF FF FF gives 4294967295.
    return Integer.toUnsignedLong((buffer.getInt()));
  }

  /**
   * Writes an <em>unsigned</em> 8 bit integer into a 32 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 8 bit area. The other values are
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt32(final ByteBuffer buffer, final byte value) {
    // Zero-extends, so -1 is written as 0x000000FF.
    setInt32(buffer, value & 0xFF);
  }

  /**
   * Writes an <em>unsigned</em> 16 bit integer into a 32 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 16 bit area. The other values are
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt32(final ByteBuffer buffer, final short value) {
    setInt32(buffer, value & 0xFFFF);
  }

  /**
   * Writes a 32 bit integer into a {@link ByteBuffer}.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt32(final ByteBuffer buffer, final int value) {
    buffer.putInt(value);
  }

  /**
   * Writes an <em>unsigned</em> 32 bit integer into a {@link ByteBuffer}. Because Java does not
   * support unsigned data types this function expects a 64 bit interger (<code>long</code>) but
   * only <code>32</code> bit valid values are actually used.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt32(final ByteBuffer buffer, final long value) {
    // Keeps the low 32 bits; 4294967295L is written as FF FF FF FF.
    setInt32(buffer, (int) (value & 0xFFFFFFFFL));
  }

  /**
   * Extracts a 64 bit (signed) integer from a {@link ByteBuffer}.
   *
   * @param buffer Source of data.
   * @return 64 bit (signed) integer.
   */
  public static long getInt64(final ByteBuffer buffer) {
    return buffer.getLong();
  }

  /**
   * Extracts a 64 bit (unsigned) integer from a {@link ByteBuffer}. Because Java does not support
   * unsigned data types the return value is a 64 bit (<code>long</code>) value and values above
   * <code>0x8000000000000000</code> are invalid.
   *
   * @param buffer Source of data.
   * @return 64 bit (usigned) integer LONG.
   */
  public static long getUInt64(final ByteBuffer buffer) {
    // These are the same bits as getInt64; values with the top bit set come back negative.
    return buffer.getLong();
  }

  /**
   * Writes an <em>unsigned</em> 8 bit integer into a 64 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 8 bit area. The other values are
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt64(final ByteBuffer buffer, final byte value) {
    // The long mask makes the widening unsigned, so -1 becomes 0xFF rather than all ones.
    setInt64(buffer, value & 0xFFL);
  }

  /**
   * Writes an <em>unsigned</em> 16 bit integer into a 64 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 16 bit area. The other values are
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt64(final ByteBuffer buffer, final short value) {
    setInt64(buffer, value & 0xFFFFL);
  }

  /**
   * Writes an <em>unsigned</em> 32 bit integer into a 64 bit area of a {@link ByteBuffer}. The
   * written value only has values in the less significant 32 bit area. The other values are set to
   * <code>0</code>.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt64(final ByteBuffer buffer, final int value) {
    // The int -1 becomes 0x00000000FFFFFFFF.
    setInt64(buffer, value & 0xFFFFFFFFL);
  }

  /**
   * Writes an <em>unsigned</em> 64 bit integer into a {@link ByteBuffer}. Because Java does not
   * support unsigned data types this function expects a 64 bit interger (<code>long</code>) . All
   * values in <code>value</code> above <code>0x8000000000000000</code> are invalid.
   *
   * @param buffer Destination of data
   * @param value Data to write
   */
  public static void setInt64(final ByteBuffer buffer, final long value) {
    buffer.putLong(value);
  }

  /**
   * Extracts a 16 bit float value from a {@link ByteBuffer} of given byte order and returns it as a
   * 32bit float value.
   *
   * @param buffer Source of data.
   * @return 32 bit float.
   */
  public static float getFloat16(final ByteBuffer buffer) {
    // The raw 16 bits are read in the buffer's byte order before conversion.
    return HFloat.convertHFloatToFloat(getInt16(buffer));
  }

  /**
   * Writes a 32 bit float to a {@link ByteBuffer}. The value is transformed into a 16 bit
   * floating-point-number using {@link HFloat}.
   *
   * @param buffer Destination of data.
   * @param value Value to be written.
   */
  public static void setFloat16(final ByteBuffer buffer, final float value) {
    // The half-float bits are written in the buffer's byte order.
    setInt16(buffer, HFloat.convertFloatToHFloat(value));
  }

  /**
   * Extracts a 32 bit float value from a {@link ByteBuffer}.
   *
   * @param buffer Source of data.
   * @return 32 bit float.
   */
  public static float getFloat32(final ByteBuffer buffer) {
    return buffer.getFloat();
  }

  /**
   * Writes a 32 bit float to a {@link ByteBuffer}.
   *
   * @param buffer Destination of data.
   * @param value Value to be written.
   */
  public static void setFloat32(final ByteBuffer buffer, final float value) {
    buffer.putFloat(value);
  }

  /**
   * Extracts a 64 bit float value from a {@link ByteBuffer}.
   *
   * @param buffer Source of data.
   * @return 64 bit float (i.e. a <code>double</code>).
   */
  public static double getFloat64(final ByteBuffer buffer) {
    return buffer.getDouble();
  }

  /**
   * Writes a 64 bit float to a {@link ByteBuffer}.
   *
   * @param buffer Destination of data.
   * @param value Value to be written.
   */
  public static void setFloat64(final ByteBuffer buffer, final double value) {
    buffer.putDouble(value);
  }

  /**
   * Extracts a String of length <code>length</code> and given {@link Charset} from a
   * {@link ByteBuffer}, advances the {@link ByteBuffer}'s position by <code>length</code> and
   * returns a {@link String} built from the read characters.
   *
   * @param buffer Source of data.
   * @param length Length of string in <strong>bytes</strong>.
   * @param charset Charset
   * @return a {@link String} built from the read characters.
   */
  public static String getString(final ByteBuffer buffer, final long length, final Charset charset) {
    // length must fit an int. If fewer bytes remain, get throws BufferUnderflowException and
    // transfers nothing.
    final byte[] dst = new byte[(int) length];
    buffer.get(dst);
    return new String(dst, charset);
  }

  /**
   * Extracts different {@link String} representations of bit strings. The buffer's position is
   * left unchanged.
   *
   * @param buffer Source of data
   * @param groupSize 1, 4, 8
   * @param bytes Number of bytes to read from buffer
   * @return The bits of the read bytes as text.
   */
  public static String getBinary(final ByteBuffer buffer, final int groupSize, int bytes) {
    final int position = buffer.position();
    String block = "";
    int group = 0;
    while (bytes-- > 0) {
      block += String.format("%8s", Integer.toBinaryString(buffer.get() & 0xFF)).replaceAll(" ", "0");
      group += 8;
      if (group >= groupSize && bytes > 0) {
        block += " ";
        group = 0;
      }
    }
    // Restoring the position makes this a peek that leaves the buffer unchanged.
    buffer.position(position);
    return block;
  }

  /**
   *
   * Returns the UTF16 charset according to the buffers byte order. If the buffers order is
   * {@link ByteOrder#LITTLE_ENDIAN} {@link StandardCharsets#UTF_16LE} is returned.
   * {@link ByteOrder#BIG_ENDIAN} yields to {@link StandardCharsets#UTF_16BE}.
   *
   * @param buffer Buffer whose byte order is used
   * @return UTF 16 {@link Charset} according to the buffers order.
   */
  public static Charset getUTF16CharSet(final ByteBuffer buffer) {
    // Any order other than little-endian selects UTF-16BE, and no byte order mark is used.
    return ByteOrder.LITTLE_ENDIAN.equals(buffer.order()) ? StandardCharsets.UTF_16LE
        : StandardCharsets.UTF_16BE;
  }

  /**
   * Returns a UTF16 encoded null terminated {@link String}.
   *
   * @param buffer Source of data
   * @return UTF16 encoded null terminated {@link String}.
   */
  public static String getUTF16StringNullTerminated(final ByteBuffer buffer) {
    final int bufferInitialPosition = buffer.position();
    boolean isTerminated = false;
    // Scans whole 2-byte units until a zero unit or until less than a unit is left; a last odd
    // byte stays unread.
    while (!isTerminated && buffer.remaining() >= 2) {
      if (buffer.getShort() == 0) {
        isTerminated = true;
      }
    }
    final int bufferLastPosition = buffer.position();
    // The terminator is excluded from the decoded bytes. For example, 00 41 00 00 yields 2 bytes,
    // "A". Without a terminator, all scanned bytes are kept.
    final int numberOfBytes = bufferLastPosition - bufferInitialPosition - (isTerminated ? 2 : 0);
    final byte[] dst = new byte[numberOfBytes];
    // Rewinds to copy the text, then moves past the terminator so the next read follows it.
    buffer.position(bufferInitialPosition);
    buffer.get(dst);
    buffer.position(bufferLastPosition);
    return new String(dst, getUTF16CharSet(buffer));
  }

}
