package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class ByteArrayUtilTest {
	private static final ByteOrder BE = ByteOrder.BIG_ENDIAN;
	private static final ByteOrder LE = ByteOrder.LITTLE_ENDIAN;

	private static byte[] bytes(int... values) {
		final byte[] array = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			array[i] = (byte) values[i];
		}
		return array;
	}

	@Test
	void integersAreLaidOutInTheGivenByteOrder() {
		final byte[] array = new byte[18];
		ByteArrayUtil.setInt8(array, 0, 0x1FF);
		ByteArrayUtil.setInt16(array, 1, BE, 0x12345);
		ByteArrayUtil.setInt24(array, 3, BE, 0x123456);
		ByteArrayUtil.setInt32(array, 6, BE, 0x01020304);
		ByteArrayUtil.setInt64(array, 10, BE, 0x0102030405060708L);
		assertArrayEquals(bytes(0xFF, 0x23, 0x45, 0x12, 0x34, 0x56, 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8), array);

		ByteArrayUtil.setInt16(array, 1, LE, (short) 0x2345);
		ByteArrayUtil.setInt24(array, 3, LE, 0x123456);
		ByteArrayUtil.setInt32(array, 6, LE, 0x01020304);
		ByteArrayUtil.setInt64(array, 10, LE, 0x0102030405060708L);
		assertArrayEquals(bytes(0xFF, 0x45, 0x23, 0x56, 0x34, 0x12, 4, 3, 2, 1, 8, 7, 6, 5, 4, 3, 2, 1), array);

		assertEquals(0x2345, ByteArrayUtil.getInt16(array, 1, LE));
		assertEquals(0x123456, ByteArrayUtil.getInt24(array, 3, LE));
		assertEquals(0x01020304, ByteArrayUtil.getInt32(array, 6, LE));
		assertEquals(0x0102030405060708L, ByteArrayUtil.getInt64(array, 10, LE));
		assertEquals(0x0807060504030201L, ByteArrayUtil.getInt64(array, 10, BE));
	}

	@Test
	void signedReadsExtendTheSignAndUnsignedReadsDoNot() {
		final byte[] big = bytes(0xFF, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
		final byte[] little = bytes(0xFE, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
		assertEquals(-1, ByteArrayUtil.getInt8(big, 0));
		assertEquals(255, ByteArrayUtil.getUInt8(big, 0));
		assertEquals(-2, ByteArrayUtil.getInt16(big, 1, BE));
		assertEquals(65534, ByteArrayUtil.getUInt16(big, 1, BE));
		assertEquals(-2, ByteArrayUtil.getInt24(big, 0, BE));
		assertEquals(16777214, ByteArrayUtil.getUInt24(big, 0, BE));
		assertEquals(-2, ByteArrayUtil.getInt24(little, 0, LE));
		assertEquals(16777214, ByteArrayUtil.getUInt24(little, 0, LE));
		assertEquals(-2, ByteArrayUtil.getInt32(little, 0, LE));
		assertEquals(4294967294L, ByteArrayUtil.getUInt32(little, 0, LE));
		assertEquals(-2L, ByteArrayUtil.getInt64(little, 0, LE));
	}

	@Test
	void narrowSignedValuesAreZeroExtendedWhenWrittenWider() {
		final byte[] array = new byte[8];
		ByteArrayUtil.setInt16(array, 0, BE, (byte) -1);
		assertEquals(0x00FF, ByteArrayUtil.getInt16(array, 0, BE));
		ByteArrayUtil.setInt24(array, 0, LE, (short) -1);
		assertEquals(0x00FFFF, ByteArrayUtil.getInt24(array, 0, LE));
		ByteArrayUtil.setInt32(array, 0, BE, (byte) -1);
		assertEquals(0xFF, ByteArrayUtil.getInt32(array, 0, BE));
		ByteArrayUtil.setInt64(array, 0, LE, -1);
		assertEquals(0xFFFFFFFFL, ByteArrayUtil.getInt64(array, 0, LE));
	}

	@Test
	void floatsKeepTheirBitsInBothByteOrders() {
		final byte[] array = new byte[12];
		ByteArrayUtil.setFloat32(array, 0, BE, 1.0f);
		ByteArrayUtil.setFloat64(array, 4, LE, Math.PI);
		assertArrayEquals(bytes(0x3F, 0x80, 0, 0), java.util.Arrays.copyOf(array, 4));
		assertEquals(0x400921FB54442D18L, ByteArrayUtil.getInt64(array, 4, LE));
		assertEquals(1.0f, ByteArrayUtil.getFloat32(array, 0, BE));
		assertEquals(Math.PI, ByteArrayUtil.getFloat64(array, 4, LE));

		final float payloadNaN = Float.intBitsToFloat(0x7FC00123);
		ByteArrayUtil.setFloat32(array, 0, LE, payloadNaN);
		assertEquals(0x7FC00123, Float.floatToRawIntBits(ByteArrayUtil.getFloat32(array, 0, LE)));
	}
}
