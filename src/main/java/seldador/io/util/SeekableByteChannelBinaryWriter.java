/*
 * Writer for a seekable channel that holds written bytes in the inherited buffer and reports its
 * position as the channel position plus the bytes buffered. Seeking calls flush and then moves the
 * channel to the target computed from that position. Size takes the larger of channel size and
 * this position, so buffered bytes past the channel end count.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.util.EnumSet;

public final class SeekableByteChannelBinaryWriter extends
		AbstByteChannelBinaryWriter<SeekableByteChannel> implements BinaryWriter {
	private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(Capability.SEEK_BEGINN,
			Capability.SEEK_CURRENT, Capability.SEEK_CURRENT_BACKWARD,
			Capability.SEEK_CURRENT_FORWARD, Capability.SIZE);

	public SeekableByteChannelBinaryWriter(SeekableByteChannel destination, ByteBuffer buffer) {
		this(destination, buffer, true);
	}

	public SeekableByteChannelBinaryWriter(SeekableByteChannel destination, ByteBuffer buffer,
			boolean propagateClose) {
		super(destination, buffer, propagateClose);
	}

	@Override
	public long position() {
		checkDestinationState();
		
		try {
			return destination.position() + buffer.position(); 
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}
	
	@Override
	public long size() {
		checkDestinationState();
		
		try {
			return Math.max(destination.size(), position());
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}

	@Override
	public void seek(Seek origin, long bytes) {
		checkDestinationState();

		final long requestedShift;
		switch (origin) {
			case BEGIN:
				// Example: position 100 and BEGIN 40 give a shift of -60.
				requestedShift = bytes - position();
				break;
			case CURRENT:
				requestedShift = bytes;
				break;
			default:
				requestedShift = 0;
		}

		if (requestedShift == 0) {
			return;
		}
		
		// Flushes before moving the channel, so buffered bytes are handed on at the old position.
		flush();

		try {
			final long newPosition = position() + requestedShift;			
			destination.position(newPosition);
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}

	
}
