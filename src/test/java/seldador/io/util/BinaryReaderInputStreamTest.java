package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class BinaryReaderInputStreamTest {

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void readsTheReaderUntilItsEnd() throws IOException {
		final ByteArrayBinaryReader reader = new ByteArrayBinaryReader(new byte[] { (byte) 0xF0, 2, 3, 4, 5 },
				ByteOrder.BIG_ENDIAN);
		final BinaryReaderInputStream stream = new BinaryReaderInputStream(reader);
		assertEquals(0xF0, stream.read());
		final byte[] two = new byte[4];
		assertEquals(2, stream.read(two, 1, 2));
		assertArrayEquals(new byte[] { 0, 2, 3, 0 }, two);
		assertArrayEquals(new byte[] { 4, 5 }, stream.readAllBytes());
		assertEquals(-1, stream.read());
		assertEquals(-1, stream.read(two, 0, 4));

		stream.close();
		stream.close();
		assertFalse(reader.isOpen());
		assertThrows(IOException.class, stream::read);
	}
}
