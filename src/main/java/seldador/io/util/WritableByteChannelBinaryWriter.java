/*
 * Writer for a channel that cannot seek, so it counts the bytes it accepts in its own position
 * field, which also serves as size. Each overridden write path adds to that count either the bytes
 * requested or the count the superclass call returns. Seeking works only forward from the current
 * position, by writing zero bytes one at a time through writeInt8.
 */
package seldador.io.util;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.EnumSet;

public final class WritableByteChannelBinaryWriter extends AbstByteChannelBinaryWriter<WritableByteChannel> implements BinaryWriter {
	private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(
			Capability.SEEK_CURRENT_FORWARD,
			Capability.SIZE);

	/**
	 * Bytes accepted so far; never decreases, since seeks only move forward.
	 */
	private long position;

	public WritableByteChannelBinaryWriter(WritableByteChannel destination, ByteBuffer buffer) {
		this(destination, buffer, true);
	}

	public WritableByteChannelBinaryWriter(WritableByteChannel destination, ByteBuffer buffer,
			boolean propagateClose) {
		super(destination, buffer, propagateClose);
	}

	@Override
	protected void requestCapacityAndAdvancePosition(int bytes) {
		super.requestCapacityAndAdvancePosition(bytes);
		// Adds the requested size after the superclass call, so the count is not raised if that
		// call throws.
		position += bytes;
	}
	
	@Override
	public long size() {
		return position;
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public void seek(Seek origin, long bytes) {
		checkDestinationState();

		// Negative shifts are refused because written bytes cannot be taken back.
		if (bytes < 0) {
			throw new BinaryOperationUnsupportedException("Negative seeks are not supported");
		}

		if (Seek.BEGIN.equals(origin)) {
			throw new BinaryOperationUnsupportedException(String.format(
					"Seek origin %s is not supported", Seek.BEGIN.name()));
		}

		/* 
		 * As this is not a seekable writer we must write zeros to reach desired position. It
		 * is not very efficient as we do everything through the buffer which leads to repeated
		 * copy operations between buffer and destination.
		 */
		for (int i = 0; i < bytes; i++) {
			// Example: seek CURRENT 3 writes three zero bytes.
			writeInt8(0);
		}
	}

	@Override
	public void writeInt8(byte[] array, int offset, int length) {
		super.writeInt8(array, offset, length);
		// The superclass call returns no count, so the full length is added.
		position += length;
	}
	
	@Override
	public int write(ByteBuffer source) {
		final int writtenBytes = super.write(source);
		// Adds only the count the superclass reports, which can be less than the source holds.
		position += writtenBytes;
		
		return writtenBytes;
	}
	
	@Override
	public int write(BinaryReader reader) {
		final int writtenBytes = super.write(reader);
		position += writtenBytes;
		
		return writtenBytes;
	}
	
	@Override
	public int write(BinaryReader reader, int maxNumberOfBytes) {
		final int writtenBytes = super.write(reader, maxNumberOfBytes);
		position += writtenBytes;
		
		return writtenBytes;
	}
}
