/*
 * Drives a seekable stream over 20 bytes whose values equal their offsets. It mixes single and
 * bulk reads with relative and absolute seeks, mark and reset, rewind, and reads at the end. It
 * then checks that seeking past the data, or after close, fails.
 */
package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class MemoryMappedInputStreamTest {

	private static MemoryMappedInputStream open() {
		return new MemoryMappedInputStream(new ByteArrayInputStream(ByteArrayBinaryReaderTest.sequence(20)), 8);
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void readsAcrossBlocksAndSeeksMarksAndRewinds() throws IOException {
		final MemoryMappedInputStream stream = open();
		assertEquals(0, stream.read());
		assertEquals(1, stream.read());
		final byte[] chunk = new byte[10];
		assertEquals(10, stream.read(chunk));
		assertArrayEquals(Arrays.copyOfRange(ByteArrayBinaryReaderTest.sequence(20), 2, 12), chunk);

		// Twelve bytes have been consumed, so going back 9 lands on offset 3.
		stream.seek(Seek.CURRENT, -9);
		assertEquals(3, stream.read());
		stream.mark(0);
		stream.seek(Seek.BEGIN, 17);
		assertEquals(17, stream.read());
		// reset returns to the mark set at offset 4, just after reading 3, and ignores the jump to
		// 17.
		stream.reset();
		assertEquals(4, stream.read());
		stream.rewind();
		assertArrayEquals(ByteArrayBinaryReaderTest.sequence(20), stream.readAllBytes());
		assertEquals(-1, stream.read());
		assertEquals(-1, stream.read(chunk, 0, 1));

		// Offset 25 lies past the 20 bytes of data.
		assertThrows(IOException.class, () -> open().seek(Seek.BEGIN, 25));
		stream.close();
		assertThrows(IOException.class, () -> stream.seek(Seek.BEGIN, 0));
	}
}
