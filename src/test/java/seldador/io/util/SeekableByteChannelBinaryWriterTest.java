/*
 * Writes through a buffered file-channel writer, seeks back to overwrite two bytes and seeks past
 * the end to write one more. Then checks the file's bytes and that writing after close fails.
 */
package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeekableByteChannelBinaryWriterTest {

	@Test
	void writesSeeksBackToOverwriteAndPastTheEnd(@TempDir Path directory) throws Exception {
		final Path file = directory.resolve("out.bin");
		final SeekableByteChannelBinaryWriter writer = new SeekableByteChannelBinaryWriter(
				FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE), ByteBuffer.allocate(8));
		writer.writeInt32(0x01020304);
		writer.writeInt64(-1L);
		// Offset 1 and count 2 write only 6 and 7, so writing ends at 4 + 8 + 2 = 14.
		writer.writeInt8(new byte[] { 5, 6, 7 }, 1, 2);
		assertEquals(14, writer.position());
		assertEquals(14, writer.size());
		writer.seek(Seek.BEGIN, 1);
		writer.writeInt16(0x0A0B);
		// After overwriting offsets 1 and 2 the position is 3, so 11 forward reaches 14, the
		// current end.
		writer.seek(Seek.CURRENT, 11);
		writer.writeInt8(9);
		assertEquals(15, writer.position());
		// Writing at 18 leaves offsets 15 to 17 unwritten, and the expected file shows them as 0.
		writer.seek(Seek.BEGIN, 18);
		writer.writeInt8(0x7F);
		writer.close();
		assertThrows(BinaryClosedException.class, () -> writer.writeInt8(0));

		assertArrayEquals(new byte[] { 1, 0x0A, 0x0B, 4, -1, -1, -1, -1, -1, -1, -1, -1, 6, 7, 9, 0, 0, 0, 0x7F },
				Files.readAllBytes(file));
	}
}
