package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ByteBufferReadableByteChannelTest {

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void readsInPartsThenSignalsTheEnd() throws Exception {
		final ByteBufferReadableByteChannel channel = new ByteBufferReadableByteChannel(
				ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5 }));
		final ByteBuffer dst = ByteBuffer.allocate(3);
		assertEquals(3, channel.read(dst));
		assertEquals(0, channel.read(dst));
		dst.clear();
		assertEquals(2, channel.read(dst));
		assertEquals(-1, channel.read(dst));
		assertEquals(5, channel.getDecoratedObject().limit());

		final ByteBufferReadableByteChannel whole = new ByteBufferReadableByteChannel(
				ByteBuffer.wrap(new byte[] { 6, 7 }));
		assertArrayEquals(new byte[] { 6, 7 }, Channels.newInputStream(whole).readAllBytes());
		whole.close();
		assertThrows(ClosedChannelException.class, () -> whole.read(ByteBuffer.allocate(1)));
	}
}
