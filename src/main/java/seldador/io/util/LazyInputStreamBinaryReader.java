package seldador.io.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads values from an InputStream one at a time, pulling only the bytes each value needs into an
 * 8-byte scratch buffer. Seeks only move forward from the current position.
 */
@Deprecated
class LazyInputStreamBinaryReader implements BinaryReader {

	// ***************
	// private constants
	// ***************

	/**
	 * Defines the number of times zero bytes advance can be returned before
	 * exception is thrown.
	 */
	private static final int RAISE_ERROR_AT_N_ZERO_TRANSFER = 20;

	// ***************
	// private variables
	// ***************

	/**
	 * Holds byte order of this reader
	 */
	private final ByteOrder byteOrder;

	/**
	 * Local buffer to hold the data for reading.
	 */
	private byte[] buffer;

	/**
	 * Current byte position in the stream
	 */
	private long position = 0L;

	/**
	 * InputStream that is used as a source for data
	 */
	private PushbackInputStream source;

	// Special flag that is responsible for if the end of data has been reached
	private final boolean endOfStreamFlag = false;

	// ***************
	// constructors
	// ***************

	/**
	 * Creates instance of the wrapper based on the input stream 'source' and
	 * specified byte order.
	 * 
	 * @param source
	 *            input stream that holds the data
	 * @param order
	 *            byte order
	 */
	public LazyInputStreamBinaryReader(final InputStream source, final ByteOrder order) {
		// Sanity checks
		if (source == null)
			throw new IllegalArgumentException("'source' must not be null");

		if (order == null)
			throw new IllegalArgumentException("'ourder' must not be null");

		// Only the two standard orders are accepted, because every multi-byte read passes this
		// order on to ByteArrayUtil.
		if (!ByteOrder.BIG_ENDIAN.equals(order) && !ByteOrder.LITTLE_ENDIAN.equals(order))
			throw new IllegalArgumentException("Unknown byte order: " + order);

		// Construct the class
		this.buffer = new byte[8];
		this.byteOrder = order;
		this.source = new PushbackInputStream(source);
	}

	// ***************
	// overrides/implements
	// ***************

	@Override
	public void close() throws IOException {
		// Do nothing is the stream is already closed
		if (this.source == null)
			return;

		// The finally block marks the reader closed even if closing the stream throws, so a second
		// close returns at once and isOpen reports false.
		try {
			// Close the underlying stream
			this.source.close();
		} finally {
			// Clean up
			this.source = null;
			this.buffer = null;
		}
	}

	@Override
	public void seek(final Seek origin, final long bytes) {

		// Do not support negative skipping
		if (bytes < 0)
			throw new BinaryOperationUnsupportedException("Negative seeks are not supported");

		// We only support current position, skip from there
		if (!Seek.CURRENT.equals(origin))
			throw new BinaryOperationUnsupportedException(String.format(
					"Only Seek %s is supported", Seek.CURRENT.name()));

		// Bytes still left to skip
		long remainingBytes = bytes;

		try {
			int errorCount = 0;

			// Drain the bytes
			while (remainingBytes > 0) {
				// Ask to skip all remaining bytes
				final long skipped = this.source.skip(remainingBytes);

				// Assure that we're not in an infinite loop
				if (skipped <= 0) {
					// The counter only grows on back-to-back zero-length skips. After 20 in a row
					// the seek gives up instead of spinning forever on a stream that cannot
					// advance.
					if (++errorCount >= RAISE_ERROR_AT_N_ZERO_TRANSFER)
						throw new BinaryIOException(String.format(
								"Unable to skip any bytes in %d tries", errorCount));
					continue;
				}
				// Any progress resets the counter, so a stream that skips a few bytes at a time is
				// never treated as stuck.
				errorCount = 0;

				// Adjust remaining count
				remainingBytes -= skipped;

				// Advance the read position
				this.position += skipped;
			}
		} catch (IOException ioex) {
			// Rethrow the exception
			throw new BinaryIOException(ioex);
		}
	}

	@Override
	public long size() {
		// A stream's length cannot be known without consuming it, so size is not offered.
		throw new BinaryOperationUnsupportedException();
	}

	@Override
	public int readTo(ByteBuffer destination) {
		return 0;
	}

	@Override
	public void readInt8(byte[] dst, int offset, int length) throws IndexOutOfBoundsException,
			BufferUnderflowException {

	}

	// ***************
	// public methods
	// ***************

	@Override
	public ByteOrder byteOrder() {
		return this.byteOrder;
	}

	@Override
	public boolean isOpen() {
		return (this.source != null);
	}

	@Override
	public long position() {
		return this.position;
	}

	@Override
	public boolean isEndOfData() {
		try {
			// One byte is read ahead, waiting for it if need be, and pushed back, as available()
			// may report 0 while more is to come.
			final int next = this.source.read();
			if (next >= 0)
				this.source.unread(next);
			return next < 0;
		} catch (IOException ioex) {
			// An exception is interpreted as though we've reached the end of
			// the data.
			ioex.printStackTrace();
			return true;
		}
	}

	// ***************
	// private methods
	// ***************

	/**
	 * Retrieves the local buffer.
	 * 
	 * @return buffer for binary operations
	 */
	private byte[] getBuffer() {
		return this.buffer;
	}

	/**
	 * Requests to read 'bytes' number of bytes from the stream. If the whole
	 * number of bytes hasn't been read, the exception is thrown.
	 * 
	 * @param bytes
	 *            number of bytes to read
	 * @throws BufferUnderflowException
	 *             if the whole number of bytes hasn't been read.
	 */
	private void requestBytes(final int bytes) throws BufferUnderflowException {
		// Test number of request bytes, to see if we have extra space
		if (bytes > this.buffer.length)
			throw new IllegalArgumentException();

		// Only one read call is made, so a stream that returns fewer bytes than asked causes an
		// underflow rather than a retry.
		try {
			// Make a request to fill up the buffer; -1 at the end of the stream counts as no byte
			final int readBytes = Math.max(0, this.source.read(this.buffer, 0, bytes));

			// Increment number of bytes we have read from the stream
			this.position += readBytes;

			// Throw underflow if not enough bytes read
			if (readBytes < bytes) {
				// Construct the exception message and throw the exception
				final String msg = String.format(
						"Requested number of bytes: %d. Missing bytes: %d", bytes, bytes - readBytes);

				// The buffer may hold only part of a value here, so the caller gets an exception
				// instead of a value.
				throw new BinaryUnderflowException(msg);
			}
		} catch (IOException ioex) {
			// On general IO error, wrap and re-throw the exception
			throw new BinaryIOException(ioex);
		}
	}

	// ***************
	// read methods
	// ***************

	@Override
	public byte readInt8() throws BufferUnderflowException {
		// Each read refills the scratch buffer from index 0 and decodes from there. The largest
		// request, 8 bytes, matches the buffer size set in the constructor.
		this.requestBytes(1);
		return ByteArrayUtil.getInt8(this.getBuffer(), 0);
	}

	@Override
	public int readUInt8() throws BufferUnderflowException {
		this.requestBytes(1);
		return ByteArrayUtil.getUInt8(this.getBuffer(), 0);
	}

	@Override
	public short readInt16() throws BufferUnderflowException {
		this.requestBytes(2);
		return ByteArrayUtil.getInt16(this.getBuffer(), 0, this.byteOrder);
	}

	/**
	 * Returned as an int so that values from 0 to 65535 keep their sign-free range.
	 */
	@Override
	public int readUInt16() throws BufferUnderflowException {
		this.requestBytes(2);
		return ByteArrayUtil.getUInt16(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public int readInt24() throws BufferUnderflowException {
		this.requestBytes(3);
		return ByteArrayUtil.getInt24(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public int readUInt24() throws BufferUnderflowException {
		this.requestBytes(3);
		return ByteArrayUtil.getUInt24(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public int readInt32() throws BufferUnderflowException {
		this.requestBytes(4);
		return ByteArrayUtil.getInt32(this.getBuffer(), 0, this.byteOrder);
	}

	/**
	 * Returned as a long because unsigned values up to 4294967295 do not fit in an int.
	 */
	@Override
	public long readUInt32() throws BufferUnderflowException {
		this.requestBytes(4);
		return ByteArrayUtil.getUInt32(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public long readInt64() throws BufferUnderflowException {
		this.requestBytes(8);
		return ByteArrayUtil.getInt64(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public float readFloat16() throws BufferUnderflowException {
		this.requestBytes(2);
		return ByteArrayUtil.getFloat16(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public float readFloat32() throws BufferUnderflowException {
		this.requestBytes(4);
		return ByteArrayUtil.getFloat32(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public double readFloat64() throws BufferUnderflowException {
		this.requestBytes(8);
		return ByteArrayUtil.getFloat64(this.getBuffer(), 0, this.byteOrder);
	}

}
