package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SeekableByteChannel;
import java.util.EnumSet;

/**
 * Binary reader implementation for a {@link SeekableByteChannel} source.
 * 
 * <p>
 * An instance of this class can have two states:
 * </p>
 * <ol>
 * <li>Open - the reader is ready for use.
 * <li>Closed - this instance is in final state ready for garbage collection
 * </ol>
 * 
 * <p>
 * To check if an instance is closed invoke {@link #isOpen()} any other invocation leads to an
 * {@link BinaryClosedException}.
 * </p>
 * 
 */
public final class SeekableByteChannelBinaryReader implements BinaryReader,
		Decorated<SeekableByteChannel> {
	/**
	 * Seeks from the beginning or in either direction from the current position, and size queries.
	 */
	private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(Capability.SEEK_BEGINN,
			Capability.SEEK_CURRENT, Capability.SEEK_CURRENT_BACKWARD,
			Capability.SEEK_CURRENT_FORWARD, Capability.SIZE);

	private SeekableByteChannel source;
	private ByteBuffer buffer;

	private final boolean propagateClose;
	private boolean endOfStreamFlag;

	/**
	 * Constructs a reader for the specified source and buffer.
	 * 
	 * <p>
	 * The specified buffer is used to caching data read from the underlying channel. The buffer
	 * needs an initial capacity of at least 8 bytes. Otherwise an exception is thrown.
	 * </p>
	 * 
	 * <p>
	 * The channel is closed whenever this reader is closed.
	 * </p>
	 * 
	 * <p>
	 * The reader modifies the specified buffers position, limit and mark properties. Furthermore,
	 * the initialized buffer state can be anything. That also means any initial mark will be
	 * discarded.
	 * </p>
	 * 
	 * @param source The source channel, not <code>null</code>
	 * @param buffer The buffer to use, not <code>null</code>
	 */
	public SeekableByteChannelBinaryReader(SeekableByteChannel source, ByteBuffer buffer) {
		this(source, buffer, true);
	}

	/**
	 * Constructs a reader for the specified source and buffer with variable close behavior.
	 * 
	 * <p>
	 * The specified buffer is used to caching data read from the underlying channel. The buffer
	 * needs an initial capacity of at least 8 bytes. Otherwise an exception is thrown.
	 * </p>
	 * 
	 * <p>
	 * The reader modifies the specified buffers position, limit and mark properties. Furthermore,
	 * the initialized buffer state can be anything. That also means any initial mark will be
	 * discarded.
	 * </p>
	 * 
	 * @param source The source channel, not <code>null</code>
	 * @param buffer The buffer to use, not <code>null</code>
	 * @param propagateClose If <code>true</code> the channel gets closed whenever this reader is
	 *        closed otherwise not.
	 */
	public SeekableByteChannelBinaryReader(SeekableByteChannel source, ByteBuffer buffer,
			boolean propagateClose) {
		if (source == null) {
			throw new IllegalArgumentException("'source' must not be null");
		}
		if (buffer == null) {
			throw new IllegalArgumentException("'buffer' must not be null");
		}
		if (buffer.capacity() < 8) {
			throw new IllegalArgumentException(
					"'buffer' is to small. Capacity needs to be at least 8 bytes");
		}
		this.source = source;
		this.buffer = buffer;
		this.propagateClose = propagateClose;

		// rewind sets position 0 and flip then sets limit 0. The buffer starts empty, and between
		// position and limit it always holds read-ahead bytes not yet consumed.
		clearBuffer();
	}

	
	@Override
	public SeekableByteChannel getDecoratedObject() {
		return source;
	}

	public void clearBuffer() {
		buffer.rewind().flip();
	}
	
	@Override
	public void seek(Seek origin, long bytes) throws BinaryIOException {
		checkSourceState();

		final long requestedShift;
		switch (origin) {
			case BEGIN:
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

		if (requestedShift < 0) {
			// Bytes before the buffer position are still present since the last compact, so a
			// short backward seek only moves the buffer position.
			if (-requestedShift <= buffer.position()) {
				buffer.position((int) (buffer.position() + requestedShift));
				return;
			}
		} else {
			// Strictly less: a shift equal to remaining goes through the channel and leaves an
			// empty buffer.
			if (requestedShift < buffer.remaining()) {
				buffer.position((int) (buffer.position() + requestedShift));
				return;
			}
		}

		try {
			// position() must be taken before the channel moves and the buffer is cleared, because
			// it depends on both.
			final long newPosition = position() + requestedShift;			
			source.position(newPosition);
			clearBuffer();
			endOfStreamFlag = false;
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}

	@Override
	public long size() throws BinaryClosedException, BinaryIOException {
		checkSourceState();
		
		try {
			return source.size();
		} catch (ClosedChannelException closedException) {
			throw new BinaryClosedException(closedException);
		} catch (IOException ioException) {
			throw new BinaryIOException(ioException);
		}
	}
	
	@Override
	public boolean isOpen() {
		// Also false when the channel was closed from outside.
		return source != null && source.isOpen();
	}

	@Override
	public void close() throws IOException {
		if (source == null) {
			return;
		}

		// With propagateClose false the channel stays open for the caller. References are dropped
		// either way.
		if (propagateClose) {
			source.close();
		}
		source = null;
		buffer = null;
	}

	private void checkSourceState() throws BinaryClosedException {
		if (!isOpen()) {
			throw new BinaryClosedException();
		}
	}

	@Override
	public ByteOrder byteOrder() {
		checkSourceState();

		return buffer.order();
	}

	@Override
	public long position() throws BinaryIOException {
		checkSourceState();
		
		try {
			// Channel position minus unread read-ahead. Example: channel at 100 with 12 unread
			// bytes gives 88.
			return source.position() - buffer.remaining();
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}

	private void requestBytes(int bytes) throws BinaryClosedException, BinaryUnderflowException {
		checkSourceState();

		int requestedBytes = Math.max(0, bytes - buffer.remaining());

		if (requestedBytes > 0) {
			int loadedBytes = populateBuffer(requestedBytes);
			if (loadedBytes < requestedBytes) {
				if (isEndOfData()) {
					throw new BinaryUnderflowException("End of data reached");
				}
				
				// Zero stands both for an unknown position and for a real position 0, so in either
				// case the message omits the position.
				long position = 0;
				try {
					position = position();
				} catch (BinaryIOException e) {
					// ignore - prefer detailed BinaryUnderflowException
				}
						
				final String msg;
				if (position != 0) {
					msg = String.format("Requested number of bytes: %d. Missing bytes: %d at position %d", 
							bytes, (requestedBytes - loadedBytes), position);
				} else {
					msg = String.format("Requested number of bytes: %d. Missing bytes: %d", 
							bytes, (requestedBytes - loadedBytes));
				}
				throw new BinaryUnderflowException(msg);
			}
		}
	}


	
	private int populateBufferUpTo(int requestedBytes) {
		requestedBytes = Math.max(0, requestedBytes - buffer.remaining());
		
		if (requestedBytes > 0) {
			return populateBuffer(requestedBytes);
		}
		
		return 0;
	}

	private int populateBuffer(int requestedBytes) {
		// compact moves unread bytes to the front and switches to write mode. flip restores read
		// mode. Consumed bytes are discarded, which limits later in-buffer backward seeks.
		buffer.compact();

		int loadedBytes = populateBuffer(buffer, requestedBytes);

		buffer.flip();

		return loadedBytes;
	}
	
	/**
	 * Reads until the request is met, the target is full, or end of stream. It may load more than
	 * requested.
	 */
	private int populateBuffer(ByteBuffer buffer, int requestedBytes) {
		endOfStreamFlag = false;
		int loadedBytes = 0;
		
		try {
			do {					
				int count = source.read(buffer);
				if (count < 0) {
					endOfStreamFlag = true;
					break;
				}
				requestedBytes -= count;
				loadedBytes += count;
			} while (0 < requestedBytes && buffer.hasRemaining());
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
		
		return loadedBytes;
	}

	@Override
	public boolean isEndOfData() {
		// Calls size(), so it throws on a closed reader. The end of stream counts only once the
		// bytes buffered before it are consumed.
		return size() <= position() || (endOfStreamFlag && !buffer.hasRemaining());
	}

	@Override
	public byte readInt8() throws BinaryUnderflowException {
		requestBytes(1);

		return ByteBufferUtil.getInt8(buffer);
	}

	@Override
	public int readUInt8() {
		requestBytes(1);

		return ByteBufferUtil.getUInt8(buffer);
	}

	@Override
	public short readInt16() {
		requestBytes(2);

		return ByteBufferUtil.getInt16(buffer);
	}

	@Override
	public int readUInt16() {
		requestBytes(2);

		return ByteBufferUtil.getUInt16(buffer);
	}

	@Override
	public int readInt24() {
		requestBytes(3);

		return ByteBufferUtil.getInt24(buffer);
	}

	@Override
	public int readUInt24() {
		requestBytes(3);

		return ByteBufferUtil.getUInt24(buffer);
	}

	@Override
	public int readInt32() {
		requestBytes(4);

		return ByteBufferUtil.getInt32(buffer);
	}

	@Override
	public long readUInt32() {
		requestBytes(4);

		return ByteBufferUtil.getUInt32(buffer);
	}

	@Override
	public long readInt64() {
		requestBytes(8);

		return ByteBufferUtil.getInt64(buffer);
	}

	@Override
	public float readFloat16() {
		requestBytes(2);

		return ByteBufferUtil.getFloat16(buffer);
	}

	@Override
	public float readFloat32() {
		requestBytes(4);

		return ByteBufferUtil.getFloat32(buffer);
	}

	@Override
	public double readFloat64() {
		requestBytes(8);

		return ByteBufferUtil.getFloat64(buffer);
	}

	@Override
	public void readInt8(byte[] dst, int offset, int length) {
		// Bounds are checked before the open state.
		if (offset < 0 || length < 0 || dst.length < offset + length) {
			throw new IndexOutOfBoundsException();
		}
		
		checkSourceState();
		
		populateBufferUpTo(length);

		int writenBytes = 0;
		int missingBytes = length;
		while (0 < missingBytes && !isEndOfData()) {
			final int availableBytes = Math.min(buffer.remaining(), missingBytes);
			
			buffer.get(dst, offset + writenBytes, availableBytes);
			
			writenBytes += availableBytes;
			missingBytes -= availableBytes;
			
			if (0 < missingBytes) {
				populateBufferUpTo(missingBytes);
			}
		}

		if (missingBytes != 0) {
			throw new BinaryUnderflowException("Requested number of bytes: " + length
					+ ". Written: " + writenBytes);
		}
	}

	@Override
	public int readTo(ByteBuffer destination) {
		if (destination == null) {
			throw new IllegalArgumentException("'destination' must not be null");
		}
		
		checkSourceState();
		
		// The destination cannot take all buffered bytes, so a slice limited to its room is copied
		// and the buffer position is advanced.
		if (buffer.remaining() > destination.remaining()) {
			// buffer surplus - just copy
			final int transfered = destination.remaining();
			final ByteBuffer slice = buffer.slice();
			slice.limit(transfered);
			
			destination.put(slice);
			buffer.position(buffer.position() + transfered);				
			
			return transfered;
		}
				
		// drain the buffer, then read the rest directly into the destination
		
		int transfered = buffer.remaining();
		destination.put(buffer);
		clearBuffer();

		// Once the buffer is drained and emptied, so that no stale bytes are left for a backward
		// seek, the rest is read straight from the channel into the destination, bypassing the
		// buffer. The result can fall short at end of data.
		while (destination.hasRemaining() && !isEndOfData()) {
			transfered += populateBuffer(destination, destination.remaining());
		}
		
		return transfered;
	}
}
