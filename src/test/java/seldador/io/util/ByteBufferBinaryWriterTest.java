package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class ByteBufferBinaryWriterTest {

	@Test
	void writesTypedValuesAndCopiesFromReaders() {
		final ByteBuffer destination = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		final ByteBufferBinaryWriter writer = new ByteBufferBinaryWriter(destination);
		writer.writeInt24(0x123456);
		writer.writeInt32(-2L);
		assertEquals(0x56, destination.get(0));
		assertEquals(-2, destination.getInt(3));
		assertEquals(7, writer.position());

		final byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		final ByteArrayBinaryReader reader = new ByteArrayBinaryReader(data, ByteOrder.LITTLE_ENDIAN);
		assertEquals(3, writer.write(reader, 3));
		assertEquals(3, reader.position());
		assertEquals(16, destination.limit());
		assertEquals(6, writer.write(reader));
		assertEquals(16, writer.position());
		assertEquals(9, destination.get(15));
		assertThrows(BinaryOverflowException.class, () -> writer.writeInt8(0));
	}
}
