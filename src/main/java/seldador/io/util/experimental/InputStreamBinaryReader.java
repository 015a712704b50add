/*
 * Reads fixed-width integers and floats in sequence from an InputStream, decoding each value in
 * the chosen byte order. Every typed read pulls its width into one shared 8-byte buffer through
 * requestBytes, then decodes from index 0 via ByteArrayUtil, so the buffer only ever holds the
 * latest value. The stream is wrapped in a PushbackInputStream so isEndOfData can look at one byte
 * and give it back. position counts bytes consumed by reads and forward seeks, and close releases
 * the stream and buffer, after which isOpen is false.
 */
package seldador.io.util.experimental;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import seldador.io.util.BinaryIOException;
import seldador.io.util.BinaryOperationUnsupportedException;
import seldador.io.util.BinaryReader;
import seldador.io.util.BinaryUnderflowException;
import seldador.io.util.ByteArrayUtil;
import seldador.io.util.Decorated;
import seldador.io.util.Seek;

@Deprecated
class InputStreamBinaryReader implements BinaryReader, Decorated<InputStream> {
	/**
	 * The number of skip calls in a row that may move no bytes before seek gives up; any skip that
	 * makes progress resets the count.
	 */
	private static final int RAISE_ERROR_AT_N_ZERO_TRANSFER = 20;
	
	/**
	 * Sized for the widest value, 8 bytes; requestBytes rejects larger requests.
	 */
	private byte[] buffer;
	private PushbackInputStream source;
	private final ByteOrder byteOrder;
	/**
	 * When false, close leaves the caller's stream open and only detaches this reader.
	 */
	private final boolean propagateClose;
	private long position = 0;
	private final boolean endOfStreamFlag = false;
	
	public InputStreamBinaryReader(InputStream source, ByteOrder order, boolean propagateClose) {
		if (source == null) {
			throw new IllegalArgumentException("'source' must not be null");
		}
		
		if (order == null) {
			throw new IllegalArgumentException("'ourder' must not be null");
		}
		
		// Only big- and little-endian orders pass this check.
		if (!(ByteOrder.BIG_ENDIAN.equals(order) || 
				ByteOrder.LITTLE_ENDIAN.equals(order))) { 
			throw new IllegalArgumentException("Unknown byte order: " + order);
		}
		
		this.buffer = new byte[Long.BYTES];
		this.byteOrder = order;
		
		this.source = new PushbackInputStream(source);
		this.propagateClose = propagateClose;
	}
	
	/**
	 * Fills buffer[0..bytes) with a single read call, and a short read, whether at end of stream
	 * or not, raises BinaryUnderflowException after position has already advanced by the bytes
	 * consumed. Example: readInt32 with two bytes left moves position by 2 and reports "Missing
	 * bytes: 2".
	 */
	private void requestBytes(int bytes) throws BufferUnderflowException {
		if (bytes > buffer.length) {
			throw new IllegalArgumentException();
		}
		
		try {
			// read returns -1 at the end of the stream, which counts as no byte read
			final var readBytes = Math.max(0, source.read(buffer, 0, bytes));
			position += readBytes;
			
			if (readBytes < bytes) {
				final var msg = String.format("Requested number of bytes: %d. Missing bytes: %d", bytes, bytes - readBytes);
				throw new BinaryUnderflowException(msg);
			}
		} catch (IOException ioException) {
			// I/O failures are rethrown unchecked as BinaryIOException.
			throw new BinaryIOException(ioException);
		}
	}
	
	@Override
	public void close() throws IOException {
		if (source == null) {
			return;
		}

		// Nulling in finally marks the reader closed even if the underlying close throws, and
		// makes a second close return early.
		try {
			if (this.propagateClose) {
				source.close();
			}
		} finally {
			source = null;
			buffer = null;
		}
	}

	@Override
	public int readTo(ByteBuffer destination) {
		return 0;
	}

	@Override
	public void seek(Seek origin, long bytes) {
		// Only forward skips from Seek.CURRENT are allowed; a zero-byte seek does nothing.
		if (bytes < 0) {
			throw new BinaryOperationUnsupportedException("Negative seeks are not supported");
			
		}
		
		if (!Seek.CURRENT.equals(origin)) {
			throw new BinaryOperationUnsupportedException(String.format("Only Seek %s is supported", Seek.CURRENT.name()));
		}
		
		var remainingBytes = bytes;
		int errorCount = 0;
		
		try {
			// skip may move fewer bytes than asked, so this loops. Example: asking for 100, a skip
			// of 60 leaves 40 and moves position by 60; if the next 20 skips all return 0,
			// BinaryIOException is thrown with position left 60 further on.
			while (remainingBytes > 0) {
				final var skipped = source.skip(remainingBytes);
				errorCount = skipped <= 0 ? errorCount + 1 : 0;
				
				if (skipped <= 0) {
					if (errorCount >= RAISE_ERROR_AT_N_ZERO_TRANSFER) {
						throw new BinaryIOException(String.format("Unable to skip any bytes in %d tries", errorCount));
					}
					
				} else {
					errorCount = 0;
					remainingBytes -= skipped;
					this.position += skipped;
				}
			}
		} catch (IOException ioException) {
			throw new BinaryIOException(ioException);
		}
	}

	@Override
	public long size() {
		throw new BinaryOperationUnsupportedException();
	}

	@Override
	public ByteOrder byteOrder() {
		return byteOrder;
	}

	@Override
	public boolean isOpen() {
		return source != null;
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public boolean isEndOfData() {
		try {
			// available() may report 0 while more is to come, so one byte is read ahead, waiting
			// for it if need be, and pushed back. An IOException is treated as end of data.
			final int next = source.read();
			if (next >= 0) {
				source.unread(next);
			}
			return next < 0;
			
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}
	}

	@Override
	public InputStream getDecoratedObject() {
		return null;
	}

	private byte[] getBuffer() {
		return this.buffer;
	}

	/**
	 * Each typed read requests its width, then decodes from buffer index 0 in byteOrder; the
	 * 24-bit reads take 3 bytes and readFloat16 takes 2.
	 */
	@Override
	public byte readInt8() throws BufferUnderflowException {
		requestBytes(Byte.BYTES);
		return ByteArrayUtil.getInt8(getBuffer(), 0);
	}

	@Override
	public int readUInt8() throws BufferUnderflowException {
		requestBytes(Byte.BYTES);
		return ByteArrayUtil.getUInt8(getBuffer(), 0);
	}

	@Override
	public short readInt16() throws BufferUnderflowException {
		requestBytes(Short.BYTES);
		return ByteArrayUtil.getInt16(getBuffer(), 0, byteOrder);
	}

	@Override
	public int readUInt16() throws BufferUnderflowException {
		requestBytes(Short.BYTES);
		return ByteArrayUtil.getUInt16(getBuffer(), 0, byteOrder);
	}

	@Override
	public int readInt24() throws BufferUnderflowException {
		requestBytes(3);
		return ByteArrayUtil.getInt24(getBuffer(), 0, byteOrder);
	}

	@Override
	public int readUInt24() throws BufferUnderflowException {
		requestBytes(3);
		return ByteArrayUtil.getUInt24(getBuffer(), 0, byteOrder);
	}

	@Override
	public int readInt32() throws BufferUnderflowException {
		requestBytes(Integer.BYTES);
		return ByteArrayUtil.getInt32(getBuffer(), 0, byteOrder);
	}

	@Override
	public long readUInt32() throws BufferUnderflowException {
		requestBytes(Integer.BYTES);
		return ByteArrayUtil.getUInt32(getBuffer(), 0, byteOrder);
	}

	@Override
	public long readInt64() throws BufferUnderflowException {
		requestBytes(Long.BYTES);
		return ByteArrayUtil.getInt64(getBuffer(), 0, byteOrder);
	}

	@Override
	public float readFloat16() throws BufferUnderflowException {
		requestBytes(Short.BYTES);
		return ByteArrayUtil.getFloat16(getBuffer(), 0, byteOrder);
	}

	@Override
	public float readFloat32() throws BufferUnderflowException {
		requestBytes(Float.BYTES);
		return ByteArrayUtil.getFloat32(getBuffer(), 0, byteOrder);
	}

	@Override
	public double readFloat64() throws BufferUnderflowException {
		requestBytes(Double.BYTES);
		return ByteArrayUtil.getFloat64(getBuffer(), 0, byteOrder);
	}

	@Override
	public void readInt8(byte[] dst, int offset, int length) throws IndexOutOfBoundsException, BufferUnderflowException {
	}	
}
