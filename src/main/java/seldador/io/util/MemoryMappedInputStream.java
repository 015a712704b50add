/*
 * Keeps every byte read from the wrapped stream in a growing list of fixed-size blocks, so bytes
 * already read can be read again after seeking back, resetting to a mark or rewinding. Each read
 * first calls requestBytes, which compares the wanted count with the bytes buffered past offset
 * and asks populateBuffer to load only the shortfall from the source. The bytes are then copied
 * out of the block given by offset divided by the block size, at the position given by the
 * remainder. bufferSize, remainingCapacity and offset together hold the state: bytes filled, free
 * space in the last block and read position.
 */
package seldador.io.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * <b>This class implements a read only memory mapped buffer of data provided by an
 * {@link InputStream}. This buffer is expandable. As long as there is capacity data is written
 * over streaming access directly. Should the buffer be exhausted a new block will be allocated and
 * the size increased.</b>
 * </p>
 * 
 * <p>
 * An instance of this class can have two states:
 * </p>
 * <ol>
 * <li>Open - the buffer is ready to be used.
 * <li>Closed - all resources have been released (see {@link #close()}.
 * </ol>
 * 
 * <p>
 * To check if a buffer instance is closed invoke {@link #isClosed()}. Do not read from a buffer
 * after it has been closed.
 * </p>
 */
public final class MemoryMappedInputStream extends InputStream {
	/**
	 * Size of every block, fixed at construction.
	 */
	private final int blockCapacity;
	/**
	 * Free bytes left in the last block; when it reaches 0, populateBuffer appends a new block.
	 */
	private int remainingCapacity;
	/**
	 * Blocks in fill order; only the last one can be partly filled.
	 */
	private byte[][] blockBuffer;
	/**
	 * Bytes loaded from the source so far, recomputed by updateBufferSize after each load.
	 */
	private long bufferSize;

	private long offset; // position in buffer
	/**
	 * Offset saved by mark and restored by reset; rewind sets it back to 0.
	 */
	private long mark;

	private InputStream source;
	
	/**
	 * Set when the source returned -1; each populateBuffer call clears it first.
	 */
	private boolean endOfStreamFlag;

	public MemoryMappedInputStream(InputStream source, int initialBufferSize) {
		if (source == null) {
			throw new IllegalArgumentException("'source' must not be null");
		}

		if (initialBufferSize < 8) {
			throw new IllegalArgumentException(
					"'initialBufferSize' is to small. Capacity needs to be at least 8 bytes");
		}

		this.blockCapacity = initialBufferSize;
		blockBuffer = new byte[1][initialBufferSize];
		remainingCapacity = initialBufferSize;
		offset = 0;
		mark = 0;

		this.source = source;
	}

	private void updateBufferSize() {
		// Example: 3 blocks of 8 bytes with 5 free gives 3 * 8 - 5 = 19 buffered bytes.
		bufferSize = blockBuffer.length * blockCapacity - remainingCapacity;
	}

	private void checkSource() throws IOException {
		if (isClosed()) {
			throw new IOException("stream closed");
		}
	}

	public boolean isClosed() {
		return source == null;
	}

	public boolean isEndOfData() {
		return endOfStreamFlag;
	}

	/**
	 * Loads until at least requestedBytes arrived or the source ended, and returns the bytes
	 * loaded, which can be more than requested.
	 */
	private long populateBuffer(long requestedBytes) throws IOException {
		checkSource();

		long expectedBytes = requestedBytes;
		endOfStreamFlag = false;

		do {
			if (remainingCapacity == 0) {
				// Copies block references only, so filled blocks keep their data and their
				// positions.
				byte[][] newBlockBuffer = new byte[blockBuffer.length + 1][blockCapacity];
				System.arraycopy(blockBuffer, 0, newBlockBuffer, 0, blockBuffer.length);
				blockBuffer = newBlockBuffer;
				remainingCapacity = blockCapacity;
			}

			byte[] lastBlock = blockBuffer[blockBuffer.length - 1];
			// Asks for all free space in the last block, not just the request, so one read can
			// overshoot.
			final int readBytes =
					source.read(lastBlock, blockCapacity - remainingCapacity, remainingCapacity);

			if (readBytes == -1) {
				endOfStreamFlag = true;
				break;
			}

			remainingCapacity -= readBytes;
			requestedBytes -= readBytes;
		} while (0 < requestedBytes);

		updateBufferSize();

		return expectedBytes - requestedBytes;
	}
	
	/**
	 * Returns how many requested bytes are still missing. Example: 10 requested, 4 buffered past
	 * offset, source gives 3: needed 6, missing 3.
	 */
	private long requestBytes(long requestedBytes) throws IOException {
		final long availableBytes = computeAvailableBytes();
		final long neededBytes = requestedBytes - availableBytes;

		if (neededBytes <= 0) {
			return 0;
		}
		
		final long loadedBytes = populateBuffer(neededBytes);
		
		// max keeps the result at 0 when the load overshot the need.
		return Math.max(0, neededBytes - loadedBytes);
	}
	
	private long computeAvailableBytes() {
		return bufferSize - offset;
	}
	
	public InputStream getSource() {
		return source;
	}
	
	@Override
	public int read() throws IOException {
		final long missingBytes = requestBytes(1);
		
		if (missingBytes > 0) {
			return -1;
		}

		// Example: block size 8 and offset 19 give block 2, position 3.
		final int blockIndex = (int) (offset / blockCapacity);
		final int blockPosition = (int) (offset % blockCapacity);
		final byte value = blockBuffer[blockIndex][blockPosition];
		offset++;
		
		// Unsigned, so byte 0xFF returns 255 and cannot be taken for the end-of-stream -1.
		return Byte.toUnsignedInt(value);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException, NullPointerException,
			IndexOutOfBoundsException {
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0) {
			throw new IndexOutOfBoundsException("'off' can not be negative");
		}
		if (b.length < off + len) {
			throw new IndexOutOfBoundsException("'off' + 'len' are out of bounds");
		}
		final int copiedBytes = copyBytes(b, off, len);
		
		// No byte for a request of at least one is the end of the stream.
		if (copiedBytes == 0 && len > 0) {
			return -1;
		}
		return copiedBytes;
	}
	
	/**
	 * Copies only the bytes requestBytes could make available, so the result is short at the end
	 * of the source.
	 */
	private int copyBytes(byte[] dest, int destOffset, int requestedBytes) throws IOException {
		final long missingBytes = requestBytes(requestedBytes);
		int copiedBytes = 0;
		int numberOfBytesToCopy;
		int remainingBytes = requestedBytes - (int)missingBytes;

		while (remainingBytes > 0) {
			final int blockIndex = (int) (offset / blockCapacity);
			final int blockPosition = (int) (offset % blockCapacity);
			final int availableBytesInBlock = blockCapacity - blockPosition;			

			// Stops at the block end; the next loop turn continues at the start of the next block.
			numberOfBytesToCopy = Math.min(remainingBytes, availableBytesInBlock);
			System.arraycopy(blockBuffer[blockIndex], blockPosition, dest, destOffset
					+ copiedBytes, numberOfBytesToCopy);
			offset += numberOfBytesToCopy;
			copiedBytes += numberOfBytesToCopy;
			remainingBytes -= numberOfBytesToCopy;
		}
		
		return copiedBytes;
	}

	@Override
	public long skip(long n) throws IOException {
		if (n < 0) {
			return 0;
		}
		
		final long missingBytes = requestBytes(n);
		final long skipped = n - missingBytes;
		offset += skipped;

		return skipped;
	}
	
	@Override
	public int available() throws IOException {
		return (int) Math.min(Integer.MAX_VALUE, computeAvailableBytes()) + source.available();
	}
	
	@Override
	public void close() throws IOException {
		if (source == null) {
			return;
		}

		// The finally clears the fields even if closing the source fails, so isClosed turns true
		// either way.
		try {
			source.close();
		} finally {
			source = null;
			blockBuffer = null;
		}
	}

	public void seek(Seek origin, long bytes) throws IOException {
		checkSource();

		final long requestedShift;
		
		switch (origin) {
			case BEGIN:
				if (bytes < 0) {
					throw new IllegalArgumentException(String.format(
							"%s does not support negative seek", Seek.BEGIN));
				}
				requestedShift = bytes - offset;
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
		
		// Rejects a move before the start, e.g. offset 3 with shift -5.
		if (offset < -requestedShift) {
			throw new IOException();
		}
		
		offset += requestedShift;
		
		// A target past the buffered data is reached by loading from the source. Example:
		// bufferSize 20, offset 15, shift 10: offset set to 20, then 5 bytes skipped; fewer than 5
		// throws.
		if (offset > bufferSize) {
			final long remainingShift = offset - bufferSize;
			offset = bufferSize;
			final long skippedBytes = skip(remainingShift);
			if (skippedBytes < remainingShift) {
				throw new IOException();
			}
		}
	}

	public void rewind() {
		// Moves back to the start; buffered data is kept.
		offset = 0;
		mark = 0;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// readlimit is not used, since every byte read stays buffered.
		mark = offset;
	}

	@Override
	public synchronized void reset() throws IOException {
		offset = mark;
	}

	@Override
	public boolean markSupported() {
		return true;
	}
}
