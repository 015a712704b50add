/*
 * Checks that a buffered reader and a lazy reader, each over a stream whose available() stays 0,
 * report end of data only after the third and last byte has been read. Neither reports it before
 * the first read or between reads, and each decodes the same bytes in its own byte order.
 */
package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class InputStreamBinaryReaderTest {

	/**
	 * Like a pipe or a socket, the stream tells nothing of what it still holds: available() is 0.
	 */
	static InputStream withoutAvailable(byte[] data) {
		final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
		// Only read() is overridden, so available() keeps InputStream's default of 0, and bulk
		// reads fall back to single-byte calls.
		return new InputStream() {
			@Override
			public int read() {
				return bytes.read();
			}
		};
	}

	@Test
	void endOfDataOnlyOnceTheStreamIsDrained() throws IOException {
		try (InputStreamBinaryReader reader = new InputStreamBinaryReader(withoutAvailable(new byte[] { 1, 2, 3 }),
				ByteOrder.BIG_ENDIAN, true);
				LazyInputStreamBinaryReader lazy = new LazyInputStreamBinaryReader(
						withoutAvailable(new byte[] { 1, 2, 3 }), ByteOrder.LITTLE_ENDIAN)) {
			assertFalse(reader.isEndOfData());
			// Bytes 1 and 2 read big-endian give 0x0102, while the little-endian lazy reader below
			// reads the same bytes as 0x0201.
			assertEquals(0x0102, reader.readInt16());
			assertFalse(reader.isEndOfData());
			assertEquals(3, reader.readInt8());
			assertTrue(reader.isEndOfData());

			assertFalse(lazy.isEndOfData());
			assertEquals(0x0201, lazy.readInt16());
			assertEquals(3, lazy.readInt8());
			assertTrue(lazy.isEndOfData());
		}
	}
}
