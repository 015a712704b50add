package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;

/**
 * Customized binary writer writing data to a {@link WritableByteChannel}
 * 
 * <p>
 * The internal working buffer when filled up to its capacity or when it's required to have free space is written to
 * the target.
 * </p>
 * 
 * <p>
 * The calling code of this class should ensure that all space is used up, therefore after writing
 * {@link #flush()} needs to be called and the internal working buffer will be written to the output
 * </p>
 * 
 * <p>
 * Seek related methods ({@link #seek(Seek, long)}, {@link #size()}, {@link #position()}) are left to the
 * implementations.
 * </p>
 * 
 *
 * @param <W> target type
 */
abstract class AbstByteChannelBinaryWriter<W extends WritableByteChannel>
		implements BinaryWriter, Decorated<W> {
	
	/**
	 * Number of retries of channel write attempt accepted
	 */
	private static final int RAISE_ERROR_AT_N_ZERO_TRANSFER = 20;
	
	/** Target of the binaries */
	protected W destination;
	
	/** Working buffer with temporarily the data. Writes to the scratch buffer to reduce channel write requests */
	protected ByteBuffer buffer;
	/**
	 * When set, close() also closes the destination channel; otherwise the channel stays open for
	 * its owner, while this writer becomes unusable either way.
	 */
	private final boolean propagateClose;
	
	/**
	 * Creates a new instance
	 * 
	 * @param destination channel where the binaries need to be written
	 * @param buffer working buffer needs to have at least a capacity of 8 bytes
	 * @param propagateClose if set the underlying destination is closed on calling {@link #close()}
	 */
	public AbstByteChannelBinaryWriter(final W destination, final ByteBuffer buffer, final boolean propagateClose) {
		if (destination == null) {
			throw new IllegalArgumentException("'destination' must not be null");
		}
		if (buffer == null) {
			throw new IllegalArgumentException("'buffer' must not be null");
		}
		// Eight bytes is the widest single value written (Int64, Float64), so one flush in
		// requestCapacity always frees enough room for any single value.
		if (buffer.capacity() < 8) {
			throw new IllegalArgumentException(
					"'buffer' is to small. Capacity needs to be at least 8 bytes");
		}
		
		this.destination = destination;
		this.buffer = buffer;
		// Clearing discards whatever the caller left in the buffer, so writing always starts at
		// position 0 with the limit at capacity.
		this.buffer.clear();
		
		this.propagateClose = propagateClose;
	}
	
	@Override
	public final W getDecoratedObject() {
		return this.destination;
	}
	
	/**
	 * Throws a {@link BinaryClosedException} if the destination is not available or was closed.
	 */
	protected void checkDestinationState() {
		if (!isOpen()) {
			throw new BinaryClosedException();
		}
	}
	
	/**
	 * Flush the scratch buffer if the specified capacity can't be provided.
	 * 
	 * @param bytes number of bytes at least to write
	 */
	protected void requestCapacity(int bytes) {
		checkDestinationState();
		
		// One flush is enough because an emptied buffer holds at least 8 bytes and no caller asks
		// for more.
		if (this.buffer.remaining() < bytes) {
			flush();
		}
	}
	
	/**
	 * Flush the scratch buffer if the specified capacity can't be provided.
	 * 
	 * @param bytes number of bytes at least to write
	 */
	protected void requestCapacityAndAdvancePosition(final int bytes) {
		requestCapacity(bytes);
	}

	@Override
	public void flush() {
		// After close() the buffer is gone, so this and every bulk write, which flush first,
		// throw BinaryClosedException. An empty buffer skips the channel entirely, so flushing
		// with nothing buffered never throws, even when the destination was closed elsewhere.
		if (this.buffer == null) {
			throw new BinaryClosedException();
		}
		if (this.buffer.position() > 0) {
			// flip exposes the bytes written so far as remaining; clear afterwards reopens the
			// full capacity for writing.
			this.buffer.flip();
			flush(this.buffer);
			this.buffer.clear();
		}
	}
	
	/**
	 * Writes the specified buffer to the target
	 * 
	 * @param buffer data to write, its remaining bytes are written
	 */
	protected void flush(final ByteBuffer buffer) {
		checkDestinationState();
		
		// Counts consecutive zero-byte writes and resets on any progress. A channel that keeps
		// accepting nothing raises BinaryIOException after twenty empty writes in a row instead of
		// looping forever.
		int count = 0;
		try {
			while (buffer.hasRemaining()) {
				int transferedBytes = destination.write(buffer);
				if (transferedBytes == 0) {
					count++;
				} else {
					count = 0;
				}
				
				if (count == RAISE_ERROR_AT_N_ZERO_TRANSFER) {
					throw new BinaryIOException(String.format("Unable to write any bytes in %d tries", count));
				}
			}
		} catch (ClosedChannelException closedException) {
			// Caught ahead of its supertype IOException, so a channel closed during the write is
			// reported as closed rather than as a generic IO failure.
			throw new BinaryClosedException(closedException);
		} catch (IOException ioException) {
			throw new BinaryIOException(ioException);
		}
	}
	
	@Override
	public void close() throws IOException {
		// A second close returns here because both fields are nulled below.
		if (destination == null) {
			return;
		}
		// Buffered bytes are written only while the channel is still open; if it was closed
		// elsewhere they are dropped. The channel is closed and the references dropped even if
		// that write fails.
		try {
			if (isOpen()) {
				flush();
			}
		} finally {
			if (propagateClose) {
				destination.close();
			}
			// With destination null, isOpen is false and every later write throws
			// BinaryClosedException.
			destination = null;
			buffer = null;
		}
	}
	
	@Override
	public ByteOrder byteOrder() {
		checkDestinationState();
		return buffer.order();
	}
	
	@Override
	public boolean isOpen() {
		return destination != null && destination.isOpen();
	}
	
	@Override
	public void writeInt8(final byte value) {
		requestCapacityAndAdvancePosition(1);
		ByteBufferUtil.setInt8(buffer, value);
	}

	@Override
	public void writeInt8(final short value) {
		requestCapacityAndAdvancePosition(1);
		ByteBufferUtil.setInt8(buffer, value);
	}
	
	@Override
	public void writeInt8(final int value) {
		requestCapacityAndAdvancePosition(1);
		ByteBufferUtil.setInt8(buffer, value);
	}
	
	@Override
	public void writeInt8(final long value) {
		requestCapacityAndAdvancePosition(1);
		ByteBufferUtil.setInt8(buffer, value);
	}
	
	@Override
	public void writeInt16(final byte value) {
		requestCapacityAndAdvancePosition(2);
		ByteBufferUtil.setInt16(buffer, value);
	}
	
	@Override
	public void writeInt16(final short value) {
		requestCapacityAndAdvancePosition(2);
		ByteBufferUtil.setInt16(buffer, value);
	}
	
	@Override
	public void writeInt16(final int value) {
		requestCapacityAndAdvancePosition(2);
		ByteBufferUtil.setInt16(buffer, value);
	}
	
	@Override
	public void writeInt16(final long value) {
		requestCapacityAndAdvancePosition(2);
		ByteBufferUtil.setInt16(buffer, value);
	}
	
	@Override
	public void writeInt24(final byte value) {
		requestCapacityAndAdvancePosition(3);
		ByteBufferUtil.setInt24(buffer, value);
	}
	
	@Override
	public void writeInt24(final short value) {
		requestCapacityAndAdvancePosition(3);
		ByteBufferUtil.setInt24(buffer, value);
	}
	
	@Override
	public void writeInt24(final int value) {
		requestCapacityAndAdvancePosition(3);
		ByteBufferUtil.setInt24(buffer, value);
	}
	
	@Override
	public void writeInt24(final long value) {
		requestCapacityAndAdvancePosition(3);
		ByteBufferUtil.setInt24(buffer, value);
	}
	
	@Override
	public void writeInt32(final byte value) {
		requestCapacityAndAdvancePosition(4);
		ByteBufferUtil.setInt32(buffer, value);
	}

	@Override
	public void writeInt32(final short value) {
		requestCapacityAndAdvancePosition(4);
		ByteBufferUtil.setInt32(buffer, value);
	}

	@Override
	public void writeInt32(final int value) {
		requestCapacityAndAdvancePosition(4);
		ByteBufferUtil.setInt32(buffer, value);
	}

	@Override
	public void writeInt32(final long value) {
		requestCapacityAndAdvancePosition(4);
		ByteBufferUtil.setInt32(buffer, value);
	}
	
	@Override
	public void writeInt64(final byte value) {
		requestCapacityAndAdvancePosition(8);
		ByteBufferUtil.setInt64(buffer, value);
	}

	@Override
	public void writeInt64(final short value) {
		requestCapacityAndAdvancePosition(8);
		ByteBufferUtil.setInt64(buffer, value);
	}

	@Override
	public void writeInt64(final int value) {
		requestCapacityAndAdvancePosition(8);
		ByteBufferUtil.setInt64(buffer, value);
	}

	@Override
	public void writeInt64(final long value) {
		requestCapacityAndAdvancePosition(8);
		ByteBufferUtil.setInt64(buffer, value);
	}
	
	@Override
	public void writeFloat16(final float value) {
		requestCapacityAndAdvancePosition(2);
		ByteBufferUtil.setFloat16(buffer, value);
	}
	
	@Override
	public void writeFloat32(final float value) {
		requestCapacityAndAdvancePosition(4);
		ByteBufferUtil.setFloat32(buffer, value);
	}
	
	@Override
	public void writeFloat64(final float value) {
		requestCapacityAndAdvancePosition(8);
		ByteBufferUtil.setFloat64(buffer, value);
	}
	
	@Override
	public void writeFloat16(final double value) {
		requestCapacityAndAdvancePosition(2);
		ByteBufferUtil.setFloat16(buffer, (float)value);
	}
	
	@Override
	public void writeFloat32(final double value) {
		requestCapacityAndAdvancePosition(4);
		ByteBufferUtil.setFloat32(buffer, (float)value);
	}
	
	@Override
	public void writeFloat64(final double value) {
		requestCapacityAndAdvancePosition(8);
		ByteBufferUtil.setFloat64(buffer, value);
	}
	
	@Override
	public void writeInt8(final byte[] array, int offset, int length) {
		// The bounds check comes before the state check, so bad arguments report
		// IndexOutOfBoundsException even on a closed writer.
		if (offset < 0 || length < 0 || array.length < offset + length) {
			throw new IndexOutOfBoundsException();
		}
		checkDestinationState();
		while (length > 0) {
			// Copies in chunks of the free buffer space and flushes only while data is left, so
			// the last chunk stays buffered. Example: 10 bytes free, length 25: copy 10, flush,
			// then copy 15.
			int transferableBytes = Math.min(length, buffer.remaining());
			buffer.put(array, offset, transferableBytes);
			length -= transferableBytes;
			if (length > 0) {
				offset += transferableBytes;
				flush();
			}
		}
	}
	
	/**
	 * No scratch buffer required, the source buffer is directly written.
	 */
	@Override
	public int write(final ByteBuffer source) {
		// ensure buffer is empty
		flush();
		// Buffered bytes were flushed first so they precede the source bytes; remaining is read
		// before flush(source) drains the source to its limit.
		int numberOfbytes = source.remaining();
		flush(source);
		return numberOfbytes;
	}
	
	/**
	 * Works with the reader and the scratch buffer of this class
	 */
	@Override
	public int write(final BinaryReader reader) {
		// ensure buffer is flushed
		flush();
		int byteTotalCount = 0;
		int errorCount = 0;
		
		while (!reader.isEndOfData()) {
			// The scratch buffer was emptied and is flushed right after each read, so it never
			// holds more than one read's data.
			int transferedBytes = reader.readTo(buffer);
			byteTotalCount += transferedBytes;
			flush();
			
			// A zero-byte read before end of data counts the same way as a zero-byte channel
			// write.
			if (transferedBytes == 0) {
				errorCount++;
			} else {
				errorCount = 0;
			}
			
			if (errorCount == RAISE_ERROR_AT_N_ZERO_TRANSFER) {
				throw new BinaryIOException(String.format("Unable to write any bytes in %d tries", errorCount));
			}
		}
		
		return byteTotalCount;
	}
	
	/**
	 * Works with the reader and the scratch buffer of this class, but checks the limit while reading.
	 */
	@Override
	public int write(final BinaryReader reader, int maxNumberOfBytes) {
		// ensure buffer is flushed
		flush();
		int byteTotalCount = 0;
		int errorCount = 0;
		
		while (!reader.isEndOfData() && maxNumberOfBytes > 0) {
			// check if allowed remaining
			if (buffer.capacity() >= maxNumberOfBytes) {
				// Capping the limit keeps one read within the remaining allowance; flush's clear()
				// restores the full limit. Example: capacity 4096, 100 bytes allowed: limit 100.
				buffer.limit(maxNumberOfBytes);
			}
			
			int transferedBytes = reader.readTo(buffer);
			byteTotalCount += transferedBytes;
			// The loop ends once the allowance reaches 0, so a maxNumberOfBytes of 0 or less
			// writes nothing and returns 0.
			maxNumberOfBytes -= transferedBytes;
			flush();
			
			if (transferedBytes == 0) {
				errorCount++;
			} else {
				errorCount = 0;
			}
			
			if (errorCount == RAISE_ERROR_AT_N_ZERO_TRANSFER) {
				throw new BinaryIOException(String.format("Unable to write any bytes in %d tries", errorCount));
			}
		}
		
		return byteTotalCount;
	}
	
}
