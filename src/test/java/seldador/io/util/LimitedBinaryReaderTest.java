/*
 * Wraps a 20-byte reader, whose bytes equal their offsets, in a six-byte window that starts at
 * offset 4. Checks that reads, seeks and readTo stay within offsets 4 to 9.
 */
package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class LimitedBinaryReaderTest {

	private static BinaryReader window() {
		final byte[] data = new byte[20];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		final BinaryReader reader = new ByteArrayBinaryReader(data, ByteOrder.BIG_ENDIAN);
		// Wrapping after this seek makes the window start at offset 4, as the first read of 4
		// shows.
		reader.seek(Seek.BEGIN, 4);
		return new LimitedBinaryReader(reader, 6);
	}

	@Test
	void readsStayInsideTheWindow() {
		final BinaryReader limited = window();
		assertEquals(6, limited.size());
		assertEquals(4, limited.readInt8());
		assertEquals(0x0506, limited.readInt16());
		// Position reports the inner offset, 4 plus the 3 bytes read, so 7 rather than 3 within
		// the window.
		assertEquals(7, limited.position());
		// Only bytes 7, 8 and 9 remain, so a four-byte read fails and, as the next line shows,
		// leaves the position unchanged.
		assertThrows(BinaryUnderflowException.class, limited::readInt32);
		assertEquals(7, limited.position());
		assertEquals(0x070809, limited.readInt24());
		assertTrue(limited.isEndOfData());
		assertThrows(BinaryUnderflowException.class, limited::readInt8);
	}

	@Test
	void seekBeginCountsFromTheWindowStartAndReadToStopsAtItsEnd() {
		final BinaryReader limited = window();
		// BEGIN counts from the window start, so offset 2 reads inner byte 6.
		limited.seek(Seek.BEGIN, 2);
		assertEquals(6, limited.readInt8());
		// Relative offset 6 lies past the last byte, and a step of 4 back from 3 would reach -1,
		// so both seeks are refused.
		assertThrows(BinaryException.class, () -> limited.seek(Seek.BEGIN, 6));
		assertThrows(BinaryException.class, () -> limited.seek(Seek.CURRENT, -4));

		final ByteBuffer destination = ByteBuffer.allocate(16);
		// Only bytes 7 to 9 are left, so three are copied, the destination's limit stays 16 and
		// index 2 holds 9. Once the window is drained, even a one-byte readTo fails.
		assertEquals(3, limited.readTo(destination));
		assertEquals(16, destination.limit());
		assertEquals(9, destination.get(2));
		assertThrows(BinaryException.class, () -> limited.readTo(ByteBuffer.allocate(1)));
	}
}
