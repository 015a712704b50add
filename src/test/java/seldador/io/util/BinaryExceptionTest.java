package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.junit.jupiter.api.Test;

class BinaryExceptionTest {

	private static WritableByteChannel channel(IOException failure) {
		return new WritableByteChannel() {
			private boolean open = true;

			@Override
			public int write(ByteBuffer src) throws IOException {
				if (failure != null) {
					throw failure;
				}
				return 0;
			}

			@Override
			public boolean isOpen() {
				return open;
			}

			@Override
			public void close() {
				open = false;
			}
		};
	}

	@Test
	void channelFailuresBecomeUncheckedBinaryExceptions() throws IOException {
		final IOException failure = new IOException("disk gone");
		final WritableByteChannelBinaryWriter failing = new WritableByteChannelBinaryWriter(channel(failure),
				ByteBuffer.allocate(8));
		failing.writeInt32(1);
		final BinaryException wrapped = assertThrows(BinaryIOException.class, failing::flush);
		assertSame(failure, wrapped.getCause());

		final WritableByteChannelBinaryWriter stalled = new WritableByteChannelBinaryWriter(channel(null),
				ByteBuffer.allocate(8));
		stalled.writeInt64(1L);
		assertEquals("Unable to write any bytes in 20 tries",
				assertThrows(BinaryIOException.class, () -> stalled.writeInt8(2)).getMessage());

		stalled.getDecoratedObject().close();
		assertThrows(BinaryClosedException.class, () -> stalled.writeInt8(3));
	}
}
