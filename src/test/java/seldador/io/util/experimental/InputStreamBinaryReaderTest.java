/*
 * Checks that the experimental reader, over a stream that never reports available bytes, reads
 * 0x0102 and then 3 big-endian. It reports end of data only after the last byte.
 */
package seldador.io.util.experimental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class InputStreamBinaryReaderTest {

	@Test
	void endOfDataOnlyOnceTheStreamIsDrained() throws IOException {
		// Like a pipe or a socket, the stream tells nothing of what it still holds: available() is 0.
		final ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[] { 1, 2, 3 });
		// Only read() is overridden, so available() keeps InputStream's default of 0.
		final InputStream stream = new InputStream() {
			@Override
			public int read() {
				return bytes.read();
			}
		};
		try (InputStreamBinaryReader reader = new InputStreamBinaryReader(stream, ByteOrder.BIG_ENDIAN, true)) {
			// This is false even though available() is 0, so end of data is not judged from
			// available().
			assertFalse(reader.isEndOfData());
			assertEquals(0x0102, reader.readUInt16());
			assertFalse(reader.isEndOfData());
			assertEquals(3, reader.readUInt8());
			assertTrue(reader.isEndOfData());
		}
	}
}
