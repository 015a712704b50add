package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class ByteBufferBinaryReaderTest {

	@Test
	void readsTypedValuesInTheBuffersOrder() throws Exception {
		final ByteBuffer source = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		source.put((byte) 0xFE).put((byte) 0xFF).put((byte) 0xFF).putShort((short) -2).putInt(-3).putLong(-4L)
				.putFloat(2.5f).putShort((short) 0x3C00).put((byte) 0x80).flip();
		final ByteBufferBinaryReader reader = new ByteBufferBinaryReader(source);
		assertEquals(24, reader.size());
		assertEquals(-2, reader.readInt24());
		assertEquals(65534, reader.readUInt16());
		assertEquals(4294967293L, reader.readUInt32());
		assertEquals(-4L, reader.readInt64());
		assertEquals(2.5f, reader.readFloat32());
		assertEquals(1.0f, reader.readFloat16());
		assertEquals(128, reader.readUInt8());
		assertTrue(reader.isEndOfData());
		assertThrows(BinaryUnderflowException.class, reader::readInt8);

		reader.seek(Seek.BEGIN, 3);
		reader.seek(Seek.CURRENT, 2);
		assertEquals(5, reader.position());
		assertThrows(BinaryUnderflowException.class, () -> reader.readInt8(new byte[20], 0, 20));
		final ByteBuffer destination = ByteBuffer.allocate(4);
		assertEquals(4, reader.readTo(destination));
		assertEquals(9, reader.position());
		assertEquals(15, reader.readTo(ByteBuffer.allocate(32)));

		reader.close();
		assertThrows(BinaryClosedException.class, reader::readInt8);
	}
}
