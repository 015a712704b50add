package seldador.io.util;

import java.nio.ByteOrder;

/**
 * <p>
 * The {@link ByteArrayUtil} provides utility functions to access primitive
 * values stored in a byte array. If multi-byte values are stored, then the byte
 * order of the values stored in the array has to be known in order to get or
 * set correct values.
 * </p>
 * <p>
 * <p>
 * This utility class is only "useful" if single primitives are required. For
 * sequential writes it will be more convenient to use a
 * {@link ByteArrayBinaryWriter}.
 * </p>
 * 
 */
public final class ByteArrayUtil {
	/**
	 * This also throws if the constructor is reached through reflection.
	 */
	private ByteArrayUtil() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns an 8-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @return the 8-bit value
	 */
	public static byte getInt8(byte[] array, int position) {
		// None of these methods check bounds; an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return array[position];
	}

	/**
	 * Returns an unsigned 8-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @return the 8-bit value
	 */
	public static int getUInt8(byte[] array, int position) {
		return Byte.toUnsignedInt(array[position]);
	}

	/**
	 * Sets an 8-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param value
	 *            the 8-bit value
	 */
	public static void setInt8(byte[] array, int position, byte value) {
		array[position] = value;
	}

	/**
	 * Sets an 8-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param value
	 *            the 8-bit value
	 */
	public static void setInt8(byte[] array, int position, short value) {
		// Narrowing keeps the low 8 bits. For example, 0x1FF stores 0xFF.
		setInt8(array, position, (byte) value);
	}

	/**
	 * Sets an 8-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param value
	 *            the 8-bit value
	 */
	public static void setInt8(byte[] array, int position, int value) {
		setInt8(array, position, (byte) value);
	}

	/**
	 * Sets an 8-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param value
	 *            the 8-bit value
	 */
	public static void setInt8(byte[] array, int position, long value) {
		setInt8(array, position, (byte) value);
	}

	/**
	 * Returns an 16-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 16-bit value
	 */
	public static short getInt16(byte[] array, int position, ByteOrder byteOrder) {
		int val = 0;
		// Any order other than BIG_ENDIAN, including null, reads as little-endian.
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder))
			val = ((array[position] << 8) | (array[position + 1] & 0xFF));
		else
			val = ((array[position] & 0xFF) | (array[position + 1] << 8));
		// The cast trims the sign-extended int back to 16 bits.
		return (short) val;
	}

	/**
	 * Returns an unsigned 16-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 16-bit value
	 */
	public static int getUInt16(byte[] array, int position, ByteOrder byteOrder) {
		// This gives 0..65535. For example, -255 becomes 65281.
		return Short.toUnsignedInt(getInt16(array, position, byteOrder));
	}

	/**
	 * Sets an 16-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 16-bit value
	 */
	public static void setInt16(byte[] array, int position, ByteOrder byteOrder, byte value) {
		// A byte is zero-extended, so (byte) -1 stores 0x00FF, not 0xFFFF.
		setInt16(array, position, byteOrder, (short) (value & 0x00FF));
	}

	/**
	 * Sets an 16-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 16-bit value
	 */
	public static void setInt16(byte[] array, int position, ByteOrder byteOrder, short value) {
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
			// The & 0xFF keeps exactly one byte, so the arithmetic shift of a negative value does
			// no harm.
			array[position + 0] = (byte) ((value >> 8) & 0xFF);
			array[position + 1] = (byte) ((value >> 0) & 0xFF);
		} else {
			array[position + 0] = (byte) ((value >> 0) & 0xFF);
			array[position + 1] = (byte) ((value >> 8) & 0xFF);
		}
	}

	/**
	 * Sets an 16-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 16-bit value
	 */
	public static void setInt16(byte[] array, int position, ByteOrder byteOrder, int value) {
		// Bits above 15 are dropped. For example, 0x12345 stores 0x2345.
		setInt16(array, position, byteOrder, (short) (value & 0x0000FFFFL));
	}

	/**
	 * Sets an 16-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 16-bit value
	 */
	public static void setInt16(byte[] array, int position, ByteOrder byteOrder, long value) {
		setInt16(array, position, byteOrder, (short) (value & 0x0000FFFFL));
	}

	/**
	 * Returns an 24-bit integer (as int32) from the array at the specified
	 * index. The returned 32-bit value is in the lower 24 bits.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 24-bit value
	 */
	public static int getInt24(byte[] array, int position, ByteOrder byteOrder) {
		int val = 0;
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder))
			val = (array[position + 0] << 16) | ((array[position + 1] & 0xFF) << 8) | (array[position + 2] & 0xFF);
		else
			val = (array[position + 0] & 0xFF) | ((array[position + 1] & 0xFF) << 8) | (array[position + 2] << 16);
		return val;
	}

	/**
	 * Returns an unsigned 24-bit integer (as int32) from the array at the
	 * specified index. The returned 32-bit value is in the lower 24 bits.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 24-bit value
	 */
	public static int getUInt24(byte[] array, int position, ByteOrder byteOrder) {
		// This gives 0..16777215. For example, -2 becomes 16777214.
		return (int) (getInt24(array, position, byteOrder) & 0x00FFFFFFL);
	}

	/**
	 * Sets an 24-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 24-bit value
	 */
	public static void setInt24(byte[] array, int position, ByteOrder byteOrder, byte value) {
		// A byte is zero-extended, so (byte) -1 stores 0x0000FF.
		setInt24(array, position, byteOrder, value & 0xFF);
	}

	/**
	 * Sets an 24-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 24-bit value
	 */
	public static void setInt24(byte[] array, int position, ByteOrder byteOrder, short value) {
		// A short is zero-extended, so (short) -1 stores 0x00FFFF.
		setInt24(array, position, byteOrder, value & 0xFFFF);
	}

	/**
	 * Sets an 24-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 24-bit value
	 */
	public static void setInt24(byte[] array, int position, ByteOrder byteOrder, int value) {
		// Bits above 23 are ignored.
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
			array[position + 0] = (byte) ((value >> 16) & 0xFF);
			array[position + 1] = (byte) ((value >> 8) & 0xFF);
			array[position + 2] = (byte) ((value >> 0) & 0xFF);
		} else {
			array[position + 0] = (byte) ((value >> 0) & 0xFF);
			array[position + 1] = (byte) ((value >> 8) & 0xFF);
			array[position + 2] = (byte) ((value >> 16) & 0xFF);
		}
	}

	/**
	 * Sets an 24-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 24-bit value
	 */
	public static void setInt24(byte[] array, int position, ByteOrder byteOrder, long value) {
		// The cast keeps the low 32 bits, and then only the low 24 of those are written.
		setInt24(array, position, byteOrder, (int) value);
	}

	/**
	 * Returns an 32-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 32-bit value
	 */
	public static int getInt32(byte[] array, int position, ByteOrder byteOrder) {
		int val = 0;

		if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
			// Java evaluates operands left to right, so the increments read position, position+1,
			// position+2 and position+3 in order. They change only the local copy.
			val = ((array[position++] << 24) | ((array[position++] & 0xFF) << 16) | ((array[position++] & 0xFF) << 8)
					| (array[position++] & 0xFF));
		} else {
			val = ((array[position++] & 0xFF) | ((array[position++] & 0xFF) << 8) | ((array[position++] & 0xFF) << 16)
					| (array[position++] << 24));
		}

		return val;
	}

	/**
	 * Returns an unsigned 32-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 32-bit value
	 */
	public static long getUInt32(byte[] array, int position, ByteOrder byteOrder) {
		// This gives 0..4294967295. For example, -1 becomes 4294967295.
		return Integer.toUnsignedLong(getInt32(array, position, byteOrder));
	}

	/**
	 * Sets an 32-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 32-bit value
	 */
	public static void setInt32(byte[] array, int position, ByteOrder byteOrder, byte value) {
		// Zero-extended, so (byte) -1 stores 0x000000FF.
		setInt32(array, position, byteOrder, value & 0xFF);
	}

	/**
	 * Sets an 32-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 32-bit value
	 */
	public static void setInt32(byte[] array, int position, ByteOrder byteOrder, short value) {
		// Zero-extended, so (short) -1 stores 0x0000FFFF.
		setInt32(array, position, byteOrder, value & 0xFFFF);
	}

	/**
	 * Sets an 32-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 32-bit value
	 */
	public static void setInt32(byte[] array, int position, ByteOrder byteOrder, int value) {
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
			array[position + 0] = (byte) ((value >> 24) & 0xFF);
			array[position + 1] = (byte) ((value >> 16) & 0xFF);
			array[position + 2] = (byte) ((value >> 8) & 0xFF);
			array[position + 3] = (byte) ((value >> 0) & 0xFF);
		} else {
			array[position + 0] = (byte) ((value >> 0) & 0xFF);
			array[position + 1] = (byte) ((value >> 8) & 0xFF);
			array[position + 2] = (byte) ((value >> 16) & 0xFF);
			array[position + 3] = (byte) ((value >> 24) & 0xFF);
		}
	}

	/**
	 * Sets an 32-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 32-bit value
	 */
	public static void setInt32(byte[] array, int position, ByteOrder byteOrder, long value) {
		setInt32(array, position, byteOrder, (int) value);
	}

	/**
	 * Returns an 64-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 64-bit value
	 */
	public static long getInt64(byte[] array, int position, ByteOrder byteOrder) {
		long val = 0L;
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
			// The other bytes are masked with 0xFFL so they are shifted as longs. An int shift of
			// 32 or more would wrap modulo 32 and misplace the byte.
			val = ((long) array[position++] << 56) | ((array[position++] & 0xFFL) << 48)
					| ((array[position++] & 0xFFL) << 40) | ((array[position++] & 0xFFL) << 32)
					| ((array[position++] & 0xFFL) << 24) | ((array[position++] & 0xFFL) << 16)
					| ((array[position++] & 0xFFL) << 8) | (array[position++] & 0xFFL);
		} else {
			val = ((array[position++] & 0xFFL) | ((array[position++] & 0xFFL) << 8)
					| ((array[position++] & 0xFFL) << 16) | ((array[position++] & 0xFFL) << 24)
					| ((array[position++] & 0xFFL) << 32) | ((array[position++] & 0xFFL) << 40)
					| ((array[position++] & 0xFFL) << 48) | ((long) array[position++] << 56));
		}
		return val;
	}

	/**
	 * Returns an unsigned 64-bit integer from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 64-bit value
	 */
	public static long getUInt64(byte[] array, int position, ByteOrder byteOrder) {
		return getInt64(array, position, byteOrder);
	}

	/**
	 * Sets an 64-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 64-bit value
	 */
	public static void setInt64(byte[] array, int position, ByteOrder byteOrder, byte value) {
		// Zero-extended, so (byte) -1 stores 0x00000000000000FF.
		setInt64(array, position, byteOrder, value & 0xFFL);
	}

	/**
	 * Sets an 64-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 64-bit value
	 */
	public static void setInt64(byte[] array, int position, ByteOrder byteOrder, short value) {
		setInt64(array, position, byteOrder, value & 0xFFFFL);
	}

	/**
	 * Sets an 64-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 64-bit value
	 */
	public static void setInt64(byte[] array, int position, ByteOrder byteOrder, int value) {
		// Zero-extended, so -1 stores 0x00000000FFFFFFFF, not all ones.
		setInt64(array, position, byteOrder, value & 0xFFFFFFFFL);
	}

	/**
	 * Sets an 64-bit integer value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 64-bit value
	 */
	public static void setInt64(byte[] array, int position, ByteOrder byteOrder, long value) {
		if (ByteOrder.BIG_ENDIAN.equals(byteOrder)) {
			array[position + 0] = (byte) ((value >> 56) & 0xFF);
			array[position + 1] = (byte) ((value >> 48) & 0xFF);
			array[position + 2] = (byte) ((value >> 40) & 0xFF);
			array[position + 3] = (byte) ((value >> 32) & 0xFF);
			array[position + 4] = (byte) ((value >> 24) & 0xFF);
			array[position + 5] = (byte) ((value >> 16) & 0xFF);
			array[position + 6] = (byte) ((value >> 8) & 0xFF);
			array[position + 7] = (byte) ((value >> 0) & 0xFF);
		} else {
			array[position + 0] = (byte) ((value >> 0) & 0xFF);
			array[position + 1] = (byte) ((value >> 8) & 0xFF);
			array[position + 2] = (byte) ((value >> 16) & 0xFF);
			array[position + 3] = (byte) ((value >> 24) & 0xFF);
			array[position + 4] = (byte) ((value >> 32) & 0xFF);
			array[position + 5] = (byte) ((value >> 40) & 0xFF);
			array[position + 6] = (byte) ((value >> 48) & 0xFF);
			array[position + 7] = (byte) ((value >> 56) & 0xFF);
		}
	}

	/**
	 * Returns an 16-bit float from the array at the specified index. This value
	 * is per definition encoded in IEEE 754r half precision floating point (see
	 * {@link HFloat}).
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 16-bit float value
	 * 
	 * @see HFloat
	 */
	public static float getFloat16(byte[] array, int position, ByteOrder byteOrder) {
		return HFloat.convertHFloatToFloat(ByteArrayUtil.getInt16(array, position, byteOrder));
	}

	/**
	 * Sets the 16-bit float value in the array at the specified index. This
	 * float is per definition converted in IEEE 754r half precision floating
	 * point (see {@link HFloat}).
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 16-bit float value
	 * 
	 * @see HFloat
	 */
	public static void setFloat16(byte[] array, int position, ByteOrder byteOrder, float value) {
		ByteArrayUtil.setInt16(array, position, byteOrder, HFloat.convertFloatToHFloat(value));
	}

	/**
	 * Returns an 32-bit float from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 32-bit float value
	 */
	public static float getFloat32(byte[] array, int position, ByteOrder byteOrder) {
		return Float.intBitsToFloat(ByteArrayUtil.getInt32(array, position, byteOrder));
	}

	/**
	 * Sets the 32-bit float value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 32-bit float value
	 */
	public static void setFloat32(byte[] array, int position, ByteOrder byteOrder, float value) {
		// Raw bits are used, so NaN payloads are written unchanged instead of being collapsed to
		// one NaN.
		ByteArrayUtil.setInt32(array, position, byteOrder, Float.floatToRawIntBits(value));
	}

	/**
	 * Returns an 64-bit float from the array at the specified index.
	 * 
	 * @param array
	 *            the byte array
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * 
	 * @return the 64-bit float value
	 */
	public static double getFloat64(byte[] array, int position, ByteOrder byteOrder) {
		return Double.longBitsToDouble(ByteArrayUtil.getInt64(array, position, byteOrder));
	}

	/**
	 * Sets the 64-bit float value in the array at the specified index.
	 * 
	 * @param array
	 *            the array to be changed
	 * @param position
	 *            the index of the first byte
	 * @param byteOrder
	 *            the byte order of the values
	 * @param value
	 *            the 64-bit float value
	 */
	public static void setFloat64(byte[] array, int position, ByteOrder byteOrder, double value) {
		// Raw bits are used, so NaN payloads survive the round trip through getFloat64.
		ByteArrayUtil.setInt64(array, position, byteOrder, Double.doubleToRawLongBits(value));
	}
}
