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
