package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class BinaryWriterDelegateTest {

	@Test
	void overridesOneWriteAndForwardsTheRest() {
		final byte[] dest = new byte[6];
		final BinaryWriter doubling = new BinaryWriterDelegate(new ByteArrayBinaryWriter(dest, ByteOrder.BIG_ENDIAN)) {
			@Override
			public void writeInt16(final int value) {
				writer.writeInt16(value * 2);
			}
		};
		doubling.writeInt16(0x0102);
		doubling.writeInt24(0x030405);
		assertEquals(5, doubling.position());
		doubling.seek(Seek.CURRENT, -5);
		doubling.writeInt8(9);
		assertArrayEquals(new byte[] { 9, 4, 3, 4, 5, 0 }, dest);
	}
}
