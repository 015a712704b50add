package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ByteBufferUtilTest {

	@Test
	void integersInBothByteOrdersWithTheirSignRules() {
		final ByteBuffer big = ByteBuffer.allocate(16);
		ByteBufferUtil.setInt24(big, -2);
		ByteBufferUtil.setInt16(big, 0x12345);
		ByteBufferUtil.setInt24(big, (short) -1);
		ByteBufferUtil.setInt64(big, -1);
		assertEquals(16, big.position());
		big.flip();
		assertEquals(-2, ByteBufferUtil.getInt24(big));
		assertEquals(0x2345, ByteBufferUtil.getUInt16(big));
		assertEquals(0xFFFF, ByteBufferUtil.getInt24(big));
		assertEquals(0xFFFFFFFFL, ByteBufferUtil.getInt64(big));

		final ByteBuffer little = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);
		ByteBufferUtil.setInt24(little, 0x1ABCDEFL);
		ByteBufferUtil.setInt32(little, 4294967295L);
		assertEquals((byte) 0xEF, little.get(0));
		little.flip();
		assertEquals(0xABCDEF, ByteBufferUtil.getUInt24(little));
		assertEquals(-1, little.getInt(3));
		assertEquals(4294967295L, ByteBufferUtil.getUInt32(little));
		little.position(0);
		assertEquals(0xFFABCDEF, ByteBufferUtil.getInt24(little));
	}

	@Test
	void getStringReadsFixedLengthAndAdvances() {
		final ByteBuffer buffer = ByteBuffer.wrap("Hello world".getBytes(StandardCharsets.US_ASCII));
		assertEquals("Hello", ByteBufferUtil.getString(buffer, 5, StandardCharsets.US_ASCII));
		assertEquals(5, buffer.position());
		assertThrows(BufferUnderflowException.class, () -> ByteBufferUtil.getString(buffer, 7, StandardCharsets.US_ASCII));
		assertEquals(5, buffer.position());
	}

	@Test
	void utf16StringEndsAtTheTerminatorInTheBuffersByteOrder() {
		final ByteBuffer big = ByteBuffer.wrap(new byte[] { 0, 'A', 0, 'B', 0, 0, 0, 'X' });
		assertEquals("AB", ByteBufferUtil.getUTF16StringNullTerminated(big));
		assertEquals(6, big.position());
		assertEquals("X", ByteBufferUtil.getUTF16StringNullTerminated(big));
		assertEquals(8, big.position());

		final ByteBuffer little = ByteBuffer.wrap(new byte[] { 'A', 0, 0, 0, 'B', 0 }).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("A", ByteBufferUtil.getUTF16StringNullTerminated(little));
		assertEquals(4, little.position());
	}

	@Test
	void getBinaryRendersEachByteAsEightDigitsInGroups() {
		final ByteBuffer buffer = ByteBuffer.wrap(new byte[] { 0x05, 0x41, (byte) 0xF0, 0x0F });
		assertEquals("00000101 01000001 11110000", ByteBufferUtil.getBinary(buffer, 8, 3));
		assertEquals("0000010101000001 1111000000001111", ByteBufferUtil.getBinary(buffer, 16, 4));
		assertEquals(0, buffer.position());
	}
}
