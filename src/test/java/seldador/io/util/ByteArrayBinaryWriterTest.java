package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class ByteArrayBinaryWriterTest {

	@Test
	void writesTypedValuesIntoAWindowWithAnOffset() {
		final byte[] dest = new byte[12];
		final ByteArrayBinaryWriter writer = new ByteArrayBinaryWriter(dest, 2, 8, ByteOrder.BIG_ENDIAN);
		assertEquals(0, writer.position());
		assertEquals(8, writer.size());
		writer.writeInt16(0x0102);
		writer.writeInt24(-2);
		writer.writeFloat16(1.0f);
		assertArrayEquals(new byte[] { 0, 0, 1, 2, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 0x3C, 0, 0, 0, 0 }, dest);
		writer.seek(Seek.BEGIN, 1);
		writer.writeInt8(7);
		assertEquals(2, writer.position());
		assertEquals(7, dest[3]);

		final ByteArrayBinaryWriter little = new ByteArrayBinaryWriter(new byte[8], ByteOrder.LITTLE_ENDIAN);
		little.writeInt64(0x0102030405060708L);
		assertArrayEquals(new byte[] { 8, 7, 6, 5, 4, 3, 2, 1 }, little.getDecoratedObject());
	}

	@Test
	void overflowLeavesArrayAndPositionAsTheyWere() throws Exception {
		final byte[] dest = new byte[10];
		final ByteArrayBinaryWriter writer = new ByteArrayBinaryWriter(dest, 2, 6, ByteOrder.BIG_ENDIAN);
		writer.seek(Seek.CURRENT, 3);
		assertThrows(BinaryOverflowException.class, () -> writer.writeInt32(-1));
		assertThrows(BinaryOverflowException.class, () -> writer.writeInt8(new byte[4], 0, 4));
		assertEquals(3, writer.position());
		assertArrayEquals(new byte[10], dest);
		assertThrows(BinaryException.class, () -> writer.seek(Seek.BEGIN, 7));
		assertThrows(BinaryException.class, () -> writer.seek(Seek.CURRENT, -4));

		final ByteBuffer source = ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5 });
		assertEquals(3, writer.write(source));
		assertEquals(3, source.position());
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 1, 2, 3, 0, 0 }, dest);

		writer.seek(Seek.BEGIN, 0);
		assertEquals(2, writer.write(new ByteArrayBinaryReader(new byte[] { 9, 9 }, ByteOrder.BIG_ENDIAN)));
		assertEquals(1, writer.write(new ByteArrayBinaryReader(new byte[] { 8, 8 }, ByteOrder.BIG_ENDIAN), 1));
		assertArrayEquals(new byte[] { 0, 0, 9, 9, 8, 1, 2, 3, 0, 0 }, dest);

		writer.close();
		assertThrows(BinaryClosedException.class, () -> writer.writeInt8(0));
	}
}
