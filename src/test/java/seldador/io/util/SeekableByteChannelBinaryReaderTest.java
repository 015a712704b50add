/*
 * Writes 300 bytes, each equal to its offset modulo 256, to a temporary file and reads them back
 * through a channel reader. Checks seeks in both directions, partial and failed reads, end of
 * data, closing and the keep-open option.
 */
package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SeekableByteChannelBinaryReaderTest {
	@TempDir
	Path directory;

	private SeekableByteChannelBinaryReader open(int bufferSize) throws IOException {
		final Path file = directory.resolve("data.bin");
		Files.write(file, ByteArrayBinaryReaderTest.sequence(300));
		return new SeekableByteChannelBinaryReader(FileChannel.open(file), ByteBuffer.allocate(bufferSize));
	}

	/**
	 * Builds the big-endian int of the four bytes starting at position, each taken modulo 256 as
	 * the file stores them; for example, 284 gives 0x1C1D1E1F.
	 */
	private static int int32At(int position) {
		return ((position & 0xFF) << 24) | (((position + 1) & 0xFF) << 16) | (((position + 2) & 0xFF) << 8)
				| ((position + 3) & 0xFF);
	}

	@ParameterizedTest
	@ValueSource(ints = { 8, 64 })
	void readsAndSeeksBothWays(int bufferSize) throws IOException {
		try (SeekableByteChannelBinaryReader reader = open(bufferSize)) {
			assertEquals(300, reader.size());
			assertEquals(0x0001, reader.readInt16());
			assertEquals(int32At(2), reader.readInt32());
			// Six bytes have been read, so 100 forward lands on 106. After one more byte is read,
			// 5 back lands on 102.
			reader.seek(Seek.CURRENT, 100);
			assertEquals(106, reader.position());
			assertEquals(106, reader.readUInt8());
			reader.seek(Seek.CURRENT, -5);
			assertEquals(int32At(102), reader.readInt32());

			// 266 modulo 256 is 10. That byte plus the 25 copied bytes end at 292, and 8 back
			// gives 284.
			reader.seek(Seek.BEGIN, 266);
			assertEquals(10, reader.readInt8());
			assertEquals(25, reader.readTo(ByteBuffer.allocate(25)));
			assertEquals(292, reader.position());
			reader.seek(Seek.CURRENT, -8);
			assertEquals(int32At(284), reader.readInt32());
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 8, 64 })
	void endOfDataOnlyWhenNoByteIsLeft(int bufferSize) throws IOException {
		try (SeekableByteChannelBinaryReader reader = open(bufferSize)) {
			reader.seek(Seek.BEGIN, 297);
			// Only three bytes remain from 297, so the eight-byte read fails without consuming
			// them.
			assertThrows(BinaryUnderflowException.class, reader::readInt64);
			assertFalse(reader.isEndOfData());
			final byte[] rest = new byte[3];
			reader.readInt8(rest, 0, 3);
			assertEquals((byte) 299, rest[2]);
			assertTrue(reader.isEndOfData());

			reader.seek(Seek.BEGIN, 0);
			// All 300 bytes fit the larger destination, and seeking back to 0 then clears end of
			// data.
			assertEquals(300, reader.readTo(ByteBuffer.allocate(400)));
			assertTrue(reader.isEndOfData());
			reader.seek(Seek.BEGIN, 0);
			assertFalse(reader.isEndOfData());
			assertEquals(0, reader.readInt8());
		}
	}

	@Test
	void closedReaderAndTooSmallBufferFail() throws IOException {
		// A seven-byte buffer is rejected and an eight-byte one accepted. Closing by default
		// closes the channel too, and afterwards both reads and size throw.
		assertThrows(IllegalArgumentException.class, () -> open(7));
		final SeekableByteChannelBinaryReader reader = open(8);
		final FileChannel channel = (FileChannel) reader.getDecoratedObject();
		reader.close();
		assertFalse(channel.isOpen());
		assertThrows(BinaryClosedException.class, reader::readInt8);
		assertThrows(BinaryClosedException.class, reader::size);
		final SeekableByteChannelBinaryReader keeping = new SeekableByteChannelBinaryReader(
				FileChannel.open(directory.resolve("data.bin")), ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN),
				false);
		assertEquals(0x0100, keeping.readInt16());
		final FileChannel kept = (FileChannel) keeping.getDecoratedObject();
		keeping.close();
		assertTrue(kept.isOpen());
		kept.close();
	}
}
