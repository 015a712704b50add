/*
 * Writes to a non-seekable channel over a byte stream and checks that fixed-width, array, buffer
 * and reader-sourced writes all advance the position. Also checks that a forward relative seek
 * emits zero bytes, and that the other seeks tried here, and writes after close, fail.
 */
package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;

import org.junit.jupiter.api.Test;

class WritableByteChannelBinaryWriterTest {

	@Test
	void countsEveryKindOfWriteAndPadsForwardSeeksWithZeros() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final WritableByteChannelBinaryWriter writer = new WritableByteChannelBinaryWriter(Channels.newChannel(out),
				ByteBuffer.allocate(8));
		writer.writeInt16(0x0102);
		writer.writeInt8(new byte[] { 3, 4, 5, 6, 7 }, 0, 5);
		assertEquals(7, writer.position());
		// The two skipped bytes appear as 0, 0 at offsets 7 and 8 of the output.
		writer.seek(Seek.CURRENT, 2);
		assertEquals(9, writer.position());
		assertEquals(1, writer.write(ByteBuffer.wrap(new byte[] { 8 })));
		assertEquals(10, writer.size());
		// The first call copies both remaining bytes of its reader; the second copies only 1 of
		// two, so 11 lands at offset 12.
		assertEquals(2, writer.write(new ByteArrayBinaryReader(new byte[] { 9, 10 }, ByteOrder.BIG_ENDIAN)));
		assertEquals(1, writer.write(new ByteArrayBinaryReader(new byte[] { 11, 12 }, ByteOrder.BIG_ENDIAN), 1));
		assertEquals(13, writer.position());

		// Even a forward absolute seek is refused, as is a relative step back of 1.
		assertThrows(BinaryOperationUnsupportedException.class, () -> writer.seek(Seek.BEGIN, 20));
		assertThrows(BinaryOperationUnsupportedException.class, () -> writer.seek(Seek.CURRENT, -1));
		writer.close();
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 0, 0, 8, 9, 10, 11 }, out.toByteArray());
		assertThrows(BinaryClosedException.class, () -> writer.writeInt8(0));
	}
}
