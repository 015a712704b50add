/*
 * Reads primitive values from a ByteBuffer, using the buffer's own position, limit and byte order
 * as the reader's state rather than keeping copies. Each typed read checks that the reader is open
 * and that enough bytes remain before the limit, then hands decoding to ByteBufferUtil; the
 * unsigned variants mask the signed result into a wider type. seek(), position() and size() map
 * directly onto the buffer's position and limit. close() just drops the reference, so later
 * checked calls throw BinaryClosedException.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;

/**
 * <p>
 * The {@link ByteBufferBinaryReader} can be used to read binary data from
 * {@link ByteBuffer}.
 * </p>
 * 
 */
public final class ByteBufferBinaryReader implements BinaryReader, Decorated<ByteBuffer> {
	private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(Capability.SEEK_BEGINN,
			Capability.SEEK_CURRENT, Capability.SEEK_CURRENT_BACKWARD, Capability.SEEK_CURRENT_FORWARD, Capability.SIZE);
	private ByteBuffer source;

	/**
	 * Creates a new {@link ByteBufferBinaryReader} for the specified
	 * {@link ByteBuffer}.
	 * 
	 * @param source
	 *            the source
	 */
	public ByteBufferBinaryReader(ByteBuffer source) {
		if (source == null)
			throw new IllegalArgumentException("'source' must not be null");
		this.source = source;
	}

	@Override
	public String toString() {
		// position() throws once closed, so a closed reader is described without it.
		if (!isOpen())
			return "ByteBufferBinaryReader [closed]";
		StringBuilder builder = new StringBuilder();
		builder.append("ByteBufferBinaryReader [pos=");
		builder.append(this.position());
		builder.append(", lim=");
		builder.append(this.source.limit());
		builder.append(", cap=");
		builder.append(this.source.capacity());
		builder.append("]");
		return builder.toString();
	}

	@Override
	public ByteBuffer getDecoratedObject() {
		return source;
	}

	private void checkSourceState() {
		if (!isOpen())
			throw new BinaryClosedException();
	}

	/**
	 * Compares against the bytes between position and limit, so 3 remaining and a 4-byte read
	 * throws BinaryUnderflowException; it does not check the open state itself, so callers run
	 * checkSourceState() first.
	 */
	private void checkSourceSpace(int numberOfBytes) throws BinaryException {
		if (source.remaining() < numberOfBytes)
			throw new BinaryUnderflowException("Expected number of bytes: " + numberOfBytes + ". Available: "
					+ source.remaining());
	}

	@Override
	public long size() {
		checkSourceState();
		// Size is the limit, so bytes between limit and capacity are not counted.
		return source.limit();
	}

	@Override
	public void seek(Seek origin, long bytes) {
		checkSourceState();
		// Offsets above the int range cannot address a ByteBuffer and are rejected before the
		// cast.
		if (bytes > Integer.MAX_VALUE)
			throw new IndexOutOfBoundsException("ByteBuffer only supports " + Integer.MAX_VALUE + " bytes");

		switch (origin) {
		case BEGIN:
			// ByteBuffer.position throws IllegalArgumentException for targets outside [0, limit].
			source.position((int) bytes);
			break;
		case CURRENT:
			// CURRENT adds the shift to the buffer position, so seek(CURRENT, -2) from position 5
			// moves to 3.
			source.position(source.position() + (int) bytes);
			break;
		default:
			break;
		}
	}

	@Override
	public void close() throws IOException {
		this.source = null;
	}

	@Override
	public boolean isOpen() {
		return source != null;
	}

	@Override
	public long position() {
		checkSourceState();
		return source.position();
	}

	@Override
	public boolean isEndOfData() {
		checkSourceState();
		return !source.hasRemaining();
	}

	@Override
	public void readInt8(byte[] dst, int offset, int length) {
		// The range is checked before the open check, so a bad range throws
		// IndexOutOfBoundsException even on a closed reader.
		if (offset < 0 || length < 0 || dst.length < offset + length)
			throw new IndexOutOfBoundsException();

		checkSourceState();
		checkSourceSpace(length);

		source.get(dst, offset, length);
	}

	@Override
	public ByteOrder byteOrder() {
		checkSourceState();
		return source.order();
	}

	@Override
	public int readTo(ByteBuffer destination) {
		checkSourceState();

		// put(ByteBuffer) would throw BufferOverflowException if the source held more than the
		// destination can take, so a slice capped at the destination's room is copied and the
		// source is advanced by hand: with 10 remaining and room for 4, 4 bytes move and the
		// source position grows by 4.
		if (source.remaining() > destination.remaining()) {
			final int transfered = destination.remaining();
			ByteBuffer slice = source.slice();
			slice.limit(transfered);
			destination.put(slice);
			source.position(source.position() + transfered);
			return transfered;
		}

		final int transfered = source.remaining();
		// Everything remaining fits here, and put consumes the source up to its limit.
		destination.put(source);
		return transfered;
	}

	@Override
	public byte readInt8() {
		checkSourceState();
		checkSourceSpace(1);
		return (ByteBufferUtil.getInt8(source));
	}

	@Override
	public int readUInt8() {
		checkSourceState();
		checkSourceSpace(1);
		// Masking maps the signed byte into 0..255, so -1 becomes 255.
		return ByteBufferUtil.getInt8(source) & 0xFF;
	}

	@Override
	public short readInt16() {
		checkSourceState();
		checkSourceSpace(2);
		return (ByteBufferUtil.getInt16(source));
	}

	@Override
	public int readUInt16() {
		checkSourceState();
		checkSourceSpace(2);
		return ByteBufferUtil.getInt16(source) & 0xFFFF;
	}

	@Override
	public int readInt24() {
		checkSourceState();
		checkSourceSpace(3);
		return (ByteBufferUtil.getInt24(source));
	}

	@Override
	public int readUInt24() {
		checkSourceState();
		checkSourceSpace(3);
		return ByteBufferUtil.getInt24(source) & 0xFFFFFF;
	}

	@Override
	public int readInt32() {
		checkSourceState();
		checkSourceSpace(4);
		return (ByteBufferUtil.getInt32(source));
	}

	@Override
	public long readUInt32() {
		checkSourceState();
		checkSourceSpace(4);
		// The long mask keeps the result non-negative, so -1 becomes 4294967295.
		return ByteBufferUtil.getInt32(source) & 0xFFFFFFFFL;
	}

	@Override
	public long readInt64() {
		checkSourceState();
		checkSourceSpace(8);
		return (ByteBufferUtil.getInt64(source));
	}

	@Override
	public float readFloat16() {
		checkSourceState();
		checkSourceSpace(2);
		return (ByteBufferUtil.getFloat16(source));
	}

	@Override
	public float readFloat32() {
		checkSourceState();
		checkSourceSpace(4);
		return (ByteBufferUtil.getFloat32(source));
	}

	@Override
	public double readFloat64() {
		checkSourceState();
		checkSourceSpace(8);
		return (ByteBufferUtil.getFloat64(source));
	}
}
