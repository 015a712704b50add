import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import seldador.io.util.SeekableByteChannelBinaryReader;
import seldador.io.util.SeekableByteChannelBinaryWriter;

/**
 * Writes values of different widths to the file given as argument, reads them back and prints
 * each one.
 */
public class RoundTrip {
	public static void main(String[] args) throws Exception {
		final Path file = Path.of(args[0]);
		final byte[] bytes = { 1, 2, 3, 4, 5 };

		try (SeekableByteChannelBinaryWriter writer = new SeekableByteChannelBinaryWriter(
				FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
						StandardOpenOption.TRUNCATE_EXISTING), ByteBuffer.allocate(16))) {
			writer.writeInt8((byte) -7);
			writer.writeInt16((short) 513);
			writer.writeInt24(-70000);
			writer.writeInt32(123456789);
			writer.writeInt64(-9876543210L);
			writer.writeFloat16(1.5f);
			writer.writeFloat32(3.25f);
			writer.writeFloat64(Math.PI);
			writer.writeInt8(bytes, 1, 3);
			System.out.println("wrote " + writer.size() + " bytes to " + file);
		}

		try (SeekableByteChannelBinaryReader reader = new SeekableByteChannelBinaryReader(
				FileChannel.open(file, StandardOpenOption.READ), ByteBuffer.allocate(16))) {
			System.out.println("int8    " + reader.readInt8());
			System.out.println("int16   " + reader.readInt16());
			System.out.println("int24   " + reader.readInt24());
			System.out.println("int32   " + reader.readInt32());
			System.out.println("int64   " + reader.readInt64());
			System.out.println("float16 " + reader.readFloat16());
			System.out.println("float32 " + reader.readFloat32());
			System.out.println("float64 " + reader.readFloat64());
			final byte[] read = new byte[3];
			reader.readInt8(read, 0, 3);
			System.out.println("bytes   " + Arrays.toString(read));
		}
	}
}
