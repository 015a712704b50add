package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class ByteArrayBinaryReaderTest {

	static byte[] sequence(int length) {
		final byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) i;
		}
		return data;
	}

	@Test
	void readsTypedValuesInsideAWindowWithAnOffset() {
		final byte[] data = sequence(20);
		data[5] = (byte) 0xFF;
		data[6] = (byte) 0xFF;
		data[7] = (byte) 0xFE;
		final ByteArrayBinaryReader reader = new ByteArrayBinaryReader(data, 5, 10, ByteOrder.BIG_ENDIAN);
		assertEquals(0, reader.position());
		assertEquals(10, reader.size());
		assertEquals(-2, reader.readInt24());
		reader.seek(Seek.BEGIN, 0);
		assertEquals(16777214, reader.readUInt24());
		assertEquals(0x08090A0B, reader.readInt32());
		assertEquals(0x0C0D, reader.readUInt16());
		assertEquals(9, reader.position());
		assertEquals(14, reader.readInt8());
		assertTrue(reader.isEndOfData());
		assertThrows(BinaryUnderflowException.class, reader::readInt8);
		assertEquals(10, reader.position());

		reader.seek(Seek.CURRENT, -2);
		final ByteBuffer destination = ByteBuffer.allocate(8);
		assertEquals(2, reader.readTo(destination));
		assertEquals(13, destination.get(0));
	}

	@Test
	void readsLittleEndian() {
		final byte[] data = { (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0x3C };
		final ByteArrayBinaryReader reader = new ByteArrayBinaryReader(data, ByteOrder.LITTLE_ENDIAN);
		assertEquals(-2, reader.readInt24());
		assertEquals(0x0807060504030201L, reader.readInt64());
		assertEquals(1.0f, reader.readFloat16());
		assertEquals(ByteOrder.LITTLE_ENDIAN, reader.byteOrder());
	}

	@Test
	void seekOutOfRangeUnderflowAndClosedReaderFail() throws Exception {
		final ByteArrayBinaryReader reader = new ByteArrayBinaryReader(sequence(20), 5, 10, ByteOrder.BIG_ENDIAN);
		assertThrows(BinaryException.class, () -> reader.seek(Seek.BEGIN, 11));
		assertThrows(BinaryException.class, () -> reader.seek(Seek.CURRENT, -1));
		reader.seek(Seek.BEGIN, 10);
		assertTrue(reader.isEndOfData());
		reader.seek(Seek.BEGIN, 7);
		assertThrows(BinaryUnderflowException.class, () -> reader.readInt8(new byte[4], 0, 4));
		assertEquals(7, reader.position());
		final byte[] dst = new byte[3];
		reader.readInt8(dst, 0, 3);
		assertEquals(12, dst[0]);
		assertTrue(reader.isEndOfData());

		reader.close();
		assertFalse(reader.isOpen());
		assertThrows(BinaryClosedException.class, reader::readInt8);
		assertThrows(BinaryClosedException.class, () -> reader.seek(Seek.BEGIN, 0));
	}
}
