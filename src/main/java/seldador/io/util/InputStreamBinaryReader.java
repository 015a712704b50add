package seldador.io.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * {@link BinaryReader} reading sequentially from an {@link InputStream}.
 * Only forward seeks relative to the current position are supported.
 */
@Deprecated
class InputStreamBinaryReader
	implements BinaryReader, Decorated<InputStream> {

	/**
	 * Number of consecutive zero-byte skips after which a seek raises an
	 * error.
	 */
	private static final int RAISE_ERROR_AT_N_ZERO_TRANSFER = 20;
	/**
	 * Temporary storage for values read from the {@link InputStream}. Sized
	 * to hold {@link Long#BYTES} bytes.
	 */
	private byte[] buffer;
	private final ByteOrder byteOrder;
	private PushbackInputStream source;
	private long position = 0;
	/**
	 * End of stream flag. Never changed from its initial value.
	 */
	private final boolean endOfStreamFlag = false;
	private final boolean propagateClose;

	/**
	 * @param source
	 *            The input stream the data is from.
	 * @param order
	 *            Byte order used to read data.
	 * @param propagateClose
	 *            If true the {@link #close()} method calls
	 *            {@link InputStream#close()} from an underlying source.
	 * @throws IllegalArgumentException
	 *             If any argument is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If {@code order} is a byte order different from enumerated in
	 *             {@link ByteOrder}.
	 */
	public InputStreamBinaryReader(InputStream source, ByteOrder order,
		boolean propagateClose) {
		if (source == null) {
			throw new IllegalArgumentException("'source' must not be null");
		}
		if (order == null) {
			throw new IllegalArgumentException("'ourder' must not be null");
		}
		if (!ByteOrder.BIG_ENDIAN.equals(order)
		    && !ByteOrder.LITTLE_ENDIAN.equals(order)) {
			throw new IllegalArgumentException(
				"Unknown byte order: " + order
			);
		}
		// Sized for the widest value read, an 8-byte long or double; requestBytes rejects anything
		// larger.
		this.buffer = new byte[Long.BYTES];
		this.byteOrder = order;
		this.source = new PushbackInputStream(source);
		this.propagateClose = propagateClose;
	}

	/**
	 * Reads the requested number of bytes from
	 * {@link InputStreamBinaryReader#source} into
	 * {@link InputStreamBinaryReader#buffer} with a single read call.
	 * 
	 * @param bytes
	 *            The number of bytes to read from the
	 *            {@link InputStreamBinaryReader#source}.
	 * @throws IllegalArgumentException
	 *             If {@code bytes} exceeds the buffer length.
	 * @throws BinaryUnderflowException
	 *             If fewer bytes than requested were read.
	 */
	private void requestBytes(int bytes) throws BufferUnderflowException {
		if (bytes > this.buffer.length) {
			throw new IllegalArgumentException();
		}
		try {
			// InputStream#read() returns -1 when EOF reached, which counts as no byte read.
			int readBytes = Math.max(0, this.source.read(this.buffer, 0, bytes));
			// Position advances by the count read before the underflow check, so after that
			// exception it still counts the bytes consumed.
			this.position += readBytes;
			if (readBytes < bytes) {
				throw new BinaryUnderflowException(
					String.format(
						"Requested number of bytes: %d. Missing bytes: %d",
						bytes, bytes - (readBytes)
					)
				);
			}
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}

	@Override
	public void close() throws IOException {
		// A second close returns at once. The fields are cleared in finally, so isOpen turns false
		// even if closing the stream throws.
		if (this.source == null) {
			return;
		}
		try {
			// When propagateClose is false the stream stays open and the caller keeps ownership of
			// it.
			if (this.propagateClose) {
				this.source.close();
			}
		} finally {
			this.source = null;
			this.buffer = null;
		}
	}

	@Override
	public void seek(final Seek origin, long bytes) {
		// A stream has no absolute position, so only forward relative seeks are possible; position
		// is kept by counting skipped bytes.
		if (bytes < 0) {
			throw new BinaryOperationUnsupportedException(
				"Negative seeks are not supported"
			);
		}
		if (!Seek.CURRENT.equals(origin)) {
			throw new BinaryOperationUnsupportedException(
				String.format(
					"Only Seek %s is supported", Seek.CURRENT.name()
				)
			);
		}
		long remainingBytes = bytes;
		try {
			int errorCount = 0;
			// skip may move fewer bytes than asked, so loop until done. Non-positive results are
			// counted and any progress resets the count, so a stalled stream ends in an error
			// rather than looping forever.
			while (remainingBytes > 0) {
				final long skipped = this.source.skip(remainingBytes);
				errorCount = skipped <= 0 ? errorCount + 1 : 0;
				if (skipped <= 0) {
					if (errorCount >= RAISE_ERROR_AT_N_ZERO_TRANSFER) {
						throw new BinaryIOException(
							String.format(
								"Unable to skip any bytes in %d tries",
								errorCount
							)
						);
					}
				} else {
					errorCount = 0;
					remainingBytes -= skipped;
					this.position += skipped;
				}
			}
		} catch (IOException e) {
			throw new BinaryIOException(e);
		}
	}

	@Override
	public long size() {
		// A stream's total length is not known, so size cannot be given.
		throw new BinaryOperationUnsupportedException();
	}

	@Override
	public ByteOrder byteOrder() {
		return this.byteOrder;
	}

	@Override
	public boolean isOpen() {
		return this.source != null;
	}

	@Override
	public long position() {
		return this.position;
	}

	@Override
	public boolean isEndOfData() {
		try {
			// available() may report 0 while the stream can still deliver more, so one byte is
			// read ahead, waiting for it if need be, and pushed back. An IOException also counts
			// as end of data.
			final int next = this.source.read();
			if (next >= 0) {
				this.source.unread(next);
			}
			return next < 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	private byte[] getBuffer() {
		return this.buffer;
	}

	@Override
	public byte readInt8() throws BufferUnderflowException {
		this.requestBytes(Byte.BYTES);
		// Values are always decoded from offset 0, and each read overwrites the shared buffer.
		return ByteArrayUtil.getInt8(this.getBuffer(), 0);
	}

	@Override
	public int readUInt8() throws BufferUnderflowException {
		this.requestBytes(Byte.BYTES);
		return ByteArrayUtil.getUInt8(this.getBuffer(), 0);
	}

	@Override
	public short readInt16() throws BufferUnderflowException {
		this.requestBytes(Short.BYTES);
		return ByteArrayUtil.getInt16(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public int readUInt16() throws BufferUnderflowException {
		this.requestBytes(Short.BYTES);
		return ByteArrayUtil.getUInt16(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public int readInt24() throws BufferUnderflowException {
		// 24-bit values take 3 bytes, still within the 8-byte buffer.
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
		this.requestBytes(Integer.BYTES);
		return ByteArrayUtil.getInt32(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public long readUInt32() throws BufferUnderflowException {
		this.requestBytes(Integer.BYTES);
		return ByteArrayUtil.getUInt32(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public long readInt64() throws BufferUnderflowException {
		this.requestBytes(Long.BYTES);
		return ByteArrayUtil.getInt64(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public float readFloat16() throws BufferUnderflowException {
		this.requestBytes(Short.BYTES);
		return ByteArrayUtil.getFloat16(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public float readFloat32() throws BufferUnderflowException {
		this.requestBytes(Integer.BYTES);
		return ByteArrayUtil.getFloat32(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public double readFloat64() throws BufferUnderflowException {
		this.requestBytes(Long.BYTES);
		return ByteArrayUtil.getFloat64(this.getBuffer(), 0, this.byteOrder);
	}

	@Override
	public void readInt8(byte[] dst, int offset, int length)
		throws IndexOutOfBoundsException, BufferUnderflowException {
	}

	@Override
	public int readTo(ByteBuffer destination) {
		return 0;
	}

	@Override
	public InputStream getDecoratedObject() {
		return null;
	}
}
