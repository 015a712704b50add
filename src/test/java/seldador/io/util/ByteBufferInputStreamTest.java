package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ByteBufferInputStreamTest {

	@Test
	void readsTheRemainingBytes() throws IOException {
		final ByteBufferInputStream stream = new ByteBufferInputStream(
				ByteBuffer.wrap(new byte[] { (byte) 0xFF, 2, 3, 4 }));
		assertEquals(4, stream.available());
		assertEquals(255, stream.read());
		assertArrayEquals(new byte[] { 2, 3, 4 }, stream.readAllBytes());
		assertEquals(0, stream.available());
		assertEquals(-1, stream.read());
		assertEquals(-1, stream.read(new byte[2], 0, 2));
		assertEquals(0, stream.read(new byte[2], 0, 0));
		stream.close();
		assertThrows(IOException.class, stream::available);
	}
}
