/*
 * Writes primitive values and byte runs in sequence into a window of a caller-supplied byte array,
 * fixed at construction as the range from start to end. A single absolute cursor, position,
 * advances after each write. position() and seek() translate that cursor into offsets relative to
 * start, so the window behaves like a zero-based stream of size end - start. Each write first
 * confirms the writer is open and that enough bytes remain before end, then hands the encoding of
 * multi-byte values to ByteArrayUtil with the configured byte order. Closing only drops the array
 * reference, after which the operations that check state throw BinaryClosedException.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;

/**
 * <p>
 * The {@link ByteArrayBinaryWriter} can be used to write binary data to byte
 * arrays.
 * </p>
 * <p>
 * <p>
 * This writer does not need to be closed. The
 * {@link ByteArrayBinaryWriter#getDecoratedObject()} value is not changed until
 * {@link ByteArrayBinaryWriter#close()} has been called.
 * </p>
 * <p>
 * <p>
 * The capabilities of this writer are not configurable.
 * </p>
 * 
 */
public final class ByteArrayBinaryWriter implements BinaryWriter, Decorated<byte[]> {
	private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(Capability.SEEK_BEGINN,
			Capability.SEEK_CURRENT, Capability.SEEK_CURRENT_BACKWARD, Capability.SEEK_CURRENT_FORWARD, Capability.SIZE);
	/**
	 * Destination array; close() sets it to null, and isOpen() tells the state from that alone.
	 */
	private byte[] dest;
	private final ByteOrder byteOrder;
	/**
	 * start and end are absolute array indices bounding the writable window, with end exclusive;
	 * position is also absolute and is kept within [start, end].
	 */
	private final int start;
	private final int end;
	private int position = 0;

	/**
	 * Creates a new {@link ByteArrayBinaryWriter} for the specified array.
	 * 
	 * @param dest
	 *            the destination
	 * @param order
	 *            the {@link ByteOrder} is used to write multi-byte values
	 */
	public ByteArrayBinaryWriter(byte[] dest, ByteOrder order) {
		// A length of -1 makes the other constructor use everything from index 0 to the end of the
		// array.
		this(dest, 0, -1, order);
	}

	/**
	 * Creates a new {@link ByteArrayBinaryWriter} for the specified array.
	 * 
	 * @param dest
	 *            the destination
	 * @param offset
	 *            the offset in the array
	 * @param length
	 *            the number of bytes that can be written
	 * @param order
	 *            the {@link ByteOrder} to use write multi-bytes values
	 */
	public ByteArrayBinaryWriter(byte[] dest, int offset, int length, ByteOrder order) {
		Objects.requireNonNull(dest, "Argument: 'dest'");
		Objects.requireNonNull(order, "Argument: 'order'");

		// Only the two standard orders are accepted, because ByteArrayUtil tests for BIG_ENDIAN
		// and treats anything else as little-endian.
		if (!ByteOrder.BIG_ENDIAN.equals(order) && !ByteOrder.LITTLE_ENDIAN.equals(order))
			throw new IllegalArgumentException("Unknown byte order: " + order);
		if (offset < 0)
			throw new IllegalArgumentException("Offset must be equal or greater than 0");

		// A negative length means the window runs to the end of the array: for a 10-byte array and
		// offset 4 the length becomes 6 and end becomes 10.
		if (length < 0)
			length = dest.length - offset;

		this.dest = dest;
		this.byteOrder = order;
		this.start = offset;
		this.end = start + length;
		// The cursor starts at the window start, so position() first reports 0.
		this.position = start;
	}

	@Override
	public byte[] getDecoratedObject() {
		return dest;
	}

	private void checkDestinationState() {
		if (!isOpen())
			throw new BinaryClosedException();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <p>
	 * Closing a {@link ByteArrayBinaryWriter} will not close the wrapped array
	 * of bytes.
	 * </p>
	 */
	@Override
	public void close() throws IOException {
		// Only the reference is dropped; the array keeps what was written, and
		// getDecoratedObject() returns null from now on.
		this.dest = null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <p>
	 * The seek operation is only performed within the range of the byte array as
	 * specified in the constructor and does not change the size of the byte
	 * array nor does it cause a re-allocation.
	 * </p>
	 */
	@Override
	public void seek(Seek origin, long bytes) {
		checkDestinationState();

		// Both origins are turned into a shift from the current cursor; any other origin leaves
		// the shift at 0 and returns without moving.
		long requestedShift = 0;
		switch (origin) {
		case BEGIN:
			// BEGIN offsets are relative to start: with start 4 and the cursor at index 6,
			// seek(BEGIN, 5) gives a shift of 5 - 2 = 3.
			requestedShift = bytes - position();
			break;
		case CURRENT:
			requestedShift = bytes;
			break;
		default:
			break;
		}

		if (requestedShift == 0)
			return;

		// The sum is kept as a long so a huge shift is range-checked before the int cast;
		// continuing the example, 6 + 3 = 9 lies within [4, 10] and is accepted, and landing
		// exactly on end is allowed too.
		final long position = this.position + requestedShift;
		if (position < start || position > end)
			throw new BinaryException(String.format("Index out of range. Available range [0,%d]. New position is: %d",
					end - start, position - start));

		this.position = (int) position;
	}

	@Override
	public long size() {
		checkDestinationState();
		// Size is the window length, not the array length.
		return end - start;
	}

	@Override
	public ByteOrder byteOrder() {
		return byteOrder;
	}

	@Override
	public boolean isOpen() {
		return dest != null;
	}

	@Override
	public long position() {
		// Converts the absolute cursor to an offset within the window.
		return position - start;
	}

	/**
	 * Throws BinaryOverflowException when fewer than the requested bytes remain before end: with
	 * end 10 and the cursor at 8, a 4-byte write fails reporting 2 available, and nothing is
	 * written.
	 */
	private void checkDestinationSpace(int bytes) {
		checkDestinationState();
		final int availableBytes = end - position;
		if (availableBytes < bytes)
			throw new BinaryOverflowException(
					"Requested number of bytes: " + bytes + ". Available space: " + availableBytes);
	}

	@Override
	public void flush() {
		// no need to flush anything
	}

	@Override
	public void writeInt8(byte value) {
		checkDestinationSpace(1);
		// Post-increment writes at the current index and then advances by one.
		ByteArrayUtil.setInt8(dest, position++, value);
	}

	@Override
	public void writeInt8(short value) {
		checkDestinationSpace(1);
		ByteArrayUtil.setInt8(dest, position++, value);
	}

	@Override
	public void writeInt8(int value) {
		checkDestinationSpace(1);
		ByteArrayUtil.setInt8(dest, position++, value);
	}

	@Override
	public void writeInt8(long value) {
		checkDestinationSpace(1);
		ByteArrayUtil.setInt8(dest, position++, value);
	}

	@Override
	public void writeInt16(byte value) {
		checkDestinationSpace(2);
		// ByteArrayUtil zero-extends the byte to 16 bits, so (byte) -1 is stored as 0x00FF, not
		// 0xFFFF.
		ByteArrayUtil.setInt16(dest, position, byteOrder, value);
		position += 2;
	}

	@Override
	public void writeInt16(short value) {
		checkDestinationSpace(2);
		ByteArrayUtil.setInt16(dest, position, byteOrder, value);
		position += 2;
	}

	@Override
	public void writeInt16(int value) {
		checkDestinationSpace(2);
		ByteArrayUtil.setInt16(dest, position, byteOrder, value);
		position += 2;
	}

	@Override
	public void writeInt16(long value) {
		checkDestinationSpace(2);
		ByteArrayUtil.setInt16(dest, position, byteOrder, value);
		position += 2;
	}

	@Override
	public void writeInt24(byte value) {
		checkDestinationSpace(3);
		ByteArrayUtil.setInt24(dest, position, byteOrder, value);
		// The byte is likewise zero-extended with value & 0xFF before its low 24 bits are stored.
		position += 3;
	}

	@Override
	public void writeInt24(short value) {
		checkDestinationSpace(3);
		ByteArrayUtil.setInt24(dest, position, byteOrder, value);
		position += 3;
	}

	@Override
	public void writeInt24(int value) {
		checkDestinationSpace(3);
		ByteArrayUtil.setInt24(dest, position, byteOrder, value);
		position += 3;
	}

	@Override
	public void writeInt24(long value) {
		checkDestinationSpace(3);
		ByteArrayUtil.setInt24(dest, position, byteOrder, value);
		position += 3;
	}

	@Override
	public void writeInt32(byte value) {
		checkDestinationSpace(4);
		ByteArrayUtil.setInt32(dest, position, byteOrder, value);
		position += 4;
	}

	@Override
	public void writeInt32(short value) {
		checkDestinationSpace(4);
		ByteArrayUtil.setInt32(dest, position, byteOrder, value);
		position += 4;
	}

	@Override
	public void writeInt32(int value) {
		checkDestinationSpace(4);
		ByteArrayUtil.setInt32(dest, position, byteOrder, value);
		position += 4;
	}

	@Override
	public void writeInt32(long value) {
		checkDestinationSpace(4);
		ByteArrayUtil.setInt32(dest, position, byteOrder, value);
		position += 4;
	}

	@Override
	public void writeInt64(byte value) {
		checkDestinationSpace(8);
		ByteArrayUtil.setInt64(dest, position, byteOrder, value);
		position += 8;
	}

	@Override
	public void writeInt64(short value) {
		checkDestinationSpace(8);
		ByteArrayUtil.setInt64(dest, position, byteOrder, value);
		position += 8;
	}

	@Override
	public void writeInt64(int value) {
		checkDestinationSpace(8);
		ByteArrayUtil.setInt64(dest, position, byteOrder, value);
		position += 8;
	}

	@Override
	public void writeInt64(long value) {
		checkDestinationSpace(8);
		ByteArrayUtil.setInt64(dest, position, byteOrder, value);
		position += 8;
	}

	@Override
	public void writeFloat16(float value) {
		checkDestinationSpace(2);
		ByteArrayUtil.setFloat16(dest, position, byteOrder, value);
		position += 2;
	}

	@Override
	public void writeFloat32(float value) {
		checkDestinationSpace(4);
		ByteArrayUtil.setFloat32(dest, position, byteOrder, value);
		position += 4;
	}

	@Override
	public void writeFloat64(float value) {
		checkDestinationSpace(8);
		ByteArrayUtil.setFloat64(dest, position, byteOrder, value);
		position += 8;
	}

	@Override
	public void writeFloat16(double value) {
		checkDestinationSpace(2);
		// The double is first narrowed to float, then encoded as a half-precision value through
		// HFloat.
		ByteArrayUtil.setFloat16(dest, position, byteOrder, (float) value);
		position += 2;
	}

	@Override
	public void writeFloat32(double value) {
		checkDestinationSpace(4);
		// Narrowed to float for the 32-bit IEEE encoding, so precision beyond float is lost.
		ByteArrayUtil.setFloat32(dest, position, byteOrder, (float) value);
		position += 4;
	}

	@Override
	public void writeFloat64(double value) {
		checkDestinationSpace(8);
		ByteArrayUtil.setFloat64(dest, position, byteOrder, value);
		position += 8;
	}

	@Override
	public void writeInt8(byte[] src, int offset, int length) {
		// Source bounds are checked before the space check, so a bad range throws
		// IndexOutOfBoundsException even on a full or closed writer.
		if (offset < 0 || length < 0 || src.length < offset + length)
			throw new IndexOutOfBoundsException();

		checkDestinationSpace(length);

		// The copy starts at the absolute cursor index, inside the window.
		System.arraycopy(src, offset, dest, position, length);
		position += length;
	}

	@Override
	public int write(ByteBuffer source) {
		checkDestinationState();
		// Partial writes are allowed: with 3 bytes of window left and 10 remaining in the buffer,
		// 3 bytes are copied, the buffer advances by 3 and 3 is returned; a full window returns 0.
		final int maxBytes = Math.min(end - position, source.remaining());
		source.get(dest, position, maxBytes);

		position += maxBytes;
		return maxBytes;
	}

	@Override
	public int write(BinaryReader source) {
		// Integer.MAX_VALUE acts as no limit, since the remaining window space caps the transfer
		// anyway.
		return write(source, Integer.MAX_VALUE);
	}

	@Override
	public int write(BinaryReader source, int maxNumberOfBytes) {
		checkDestinationState();
		// The wrapped buffer shares dest, starts at the absolute cursor and is limited to the
		// smaller of the cap and the space left, so the reader fills bytes in place and cannot run
		// past end.
		final ByteBuffer wrapper = ByteBuffer.wrap(dest, position, Math.min(maxNumberOfBytes, end - position));
		final int transferred = source.readTo(wrapper);
		// The cursor advances by the count the reader reports.
		position += transferred;
		return transferred;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ByteArrayBinaryWriter [dest=");
		// The whole array is printed, including bytes outside the window.
		builder.append(Arrays.toString(dest));
		builder.append(", byteOrder=");
		builder.append(byteOrder);
		builder.append(", start=");
		builder.append(start);
		builder.append(", end=");
		builder.append(end);
		builder.append(", position=");
		builder.append(position);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use the array contents plus the cursor, so both change as bytes are
		// written or the writer seeks.
		result = prime * result + Arrays.hashCode(dest);
		result = prime * result + Objects.hash(byteOrder, end, position, start);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ByteArrayBinaryWriter other = (ByteArrayBinaryWriter) obj;
		return Objects.equals(byteOrder, other.byteOrder) && Arrays.equals(dest, other.dest) && end == other.end
				&& position == other.position && start == other.start;
	}

}
