package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class BinaryReaderViewTest {

	@Test
	void readsAreBoundedByTheView() throws Exception {
		final ByteArrayBinaryReader source = new ByteArrayBinaryReader(ByteArrayBinaryReaderTest.sequence(300),
				ByteOrder.BIG_ENDIAN);
		final BinaryReaderView view = new BinaryReaderView(source, 290, 10, true);
		assertEquals(0x2223, view.readInt16());
		assertEquals(2, view.position());
		assertThrows(BinaryUnderflowException.class, () -> view.readInt8(new byte[9], 0, 9));
		assertEquals(2, view.position());

		final ByteBuffer destination = ByteBuffer.allocate(32);
		assertEquals(8, view.readTo(destination));
		assertEquals(32, destination.limit());
		assertTrue(view.isEndOfData());
		assertThrows(BinaryUnderflowException.class, view::readInt8);

		view.seek(Seek.BEGIN, 0);
		assertFalse(view.isEndOfData());
		assertEquals(0x22232425, view.readInt32());
		view.seek(Seek.CURRENT, -2);
		assertEquals(0x24, view.readInt8());
		assertThrows(BinaryException.class, () -> view.seek(Seek.BEGIN, 11));
		assertThrows(BinaryException.class, () -> view.seek(Seek.CURRENT, 8));

		view.close();
		view.close();
		assertFalse(source.isOpen());
		assertThrows(BinaryClosedException.class, view::readInt8);
	}
}
