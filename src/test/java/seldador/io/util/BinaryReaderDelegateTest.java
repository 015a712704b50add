package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class BinaryReaderDelegateTest {

	@Test
	void overridesOneReadAndForwardsTheRest() throws Exception {
		final ByteArrayBinaryReader source = new ByteArrayBinaryReader(new byte[] { 1, 2, 3, 4, 5, 6 },
				ByteOrder.LITTLE_ENDIAN);
		final BinaryReader negating = new BinaryReaderDelegate(source) {
			@Override
			public short readInt16() {
				return (short) -reader.readInt16();
			}
		};
		assertEquals(-0x0201, negating.readInt16());
		assertEquals(0x050403, negating.readInt24());
		assertEquals(5, negating.position());
		negating.seek(Seek.BEGIN, 0);
		assertEquals(1, negating.readInt8());
		assertEquals(ByteOrder.LITTLE_ENDIAN, negating.byteOrder());
		negating.close();
		assertFalse(source.isOpen());
	}
}
