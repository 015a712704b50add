package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class BinaryWriterCounterTest {

	@Test
	void countsWrittenBytesAndTheFurthestPosition() {
		final BinaryWriterCounter counter = new BinaryWriterCounter(
				new ByteArrayBinaryWriter(new byte[16], ByteOrder.BIG_ENDIAN));
		counter.writeInt32(1);
		counter.writeInt24(2);
		counter.seek(Seek.BEGIN, 0);
		counter.writeInt64((byte) 3);
		assertEquals(15, counter.writtenBytes());
		assertEquals(8, counter.writeSize());
		counter.write(ByteBuffer.wrap(new byte[] { 4, 5 }));
		counter.writeInt8(new byte[3], 0, 3);
		assertEquals(20, counter.writtenBytes());
		assertEquals(13, counter.writeSize());
	}
}
