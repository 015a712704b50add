/*
 * Restricts a wrapped BinaryReader to the byte window from start to end, where start is the
 * wrapped reader's position at construction and end is start plus the limit. Each read first
 * checks that the wrapped reader's current position plus the value size stays inside the window,
 * then delegates. Seeks are range-checked against the window, and readTo temporarily narrows the
 * destination's limit. No position is kept here, so every check uses the shared reader's position,
 * and close closes the wrapped reader.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

/**
 * Decorates any {@link BinaryReader} with underlying limit of read.
 */
@Deprecated
public final class LimitedBinaryReader implements BinaryReader {

	/**
	 * Its position is the only position state, so moving it directly also moves this view.
	 */
	private final BinaryReader reader;
	/**
	 * Absolute position in the wrapped reader; with start 100 and limit 10, end is 110.
	 */
	private final long start;
	/**
	 * Exclusive bound for seeks and readTo, but fixed-size reads may finish exactly at it.
	 */
	private final long end;

	/**
	 * 
	 * @param reader
	 * @param limit
	 * @throws IllegalArgumentException
	 *             If {@code reader} is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If {@code limit} is negative.
	 */
	public LimitedBinaryReader(BinaryReader reader, long limit) {
		super();
		if (reader == null) {
			throw new IllegalArgumentException(
				"'reader' must not be null"
			);
		}
		if (limit < 0) {
			throw new IllegalArgumentException(
				"'limit' must be equal or greater than 0"
			);
		}
		this.reader = reader;
		// Captured once, so the window stays fixed in the wrapped reader's absolute positions.
		this.start = this.reader.position();
		// A limit of 0 gives an empty window in which every seek fails.
		this.end = start + limit;

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LimitedBinaryReader [start=");
		builder.append(this.start);
		builder.append(", end=");
		builder.append(this.end);
		builder.append(", reader=");
		builder.append(this.reader);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.end, this.reader, this.start);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		LimitedBinaryReader other = (LimitedBinaryReader) obj;
		if (this.end != other.end) {
			return false;
		}
		if (!Objects.equals(this.reader, other.reader)) {
			return false;
		}
		if (this.start != other.start) {
			return false;
		}
		return true;
	}

	@Override
	public void seek(Seek origin, long offset) {
		final long pos;
		switch (origin) {
			case BEGIN :
				pos = this.start + offset;
				// With start 100 and end 110, offset 9 gives 109 and passes, while offset 10 gives
				// 110 and is rejected.
				if (pos < this.start || !(this.end > pos)) {
					throw new BinaryException(
						String.format(
							"Seek exceeds allowed range of [%d,%d]",
							this.start, this.end
						)
					);
				}
				// The wrapped reader receives the absolute target, not the offset.
				reader.seek(Seek.BEGIN, pos);
			break;
			case CURRENT :
				// The absolute target is checked, but the wrapped reader is given the relative
				// offset.
				pos = this.reader.position() + offset;
				if (pos < this.start || !(this.end > pos)) {
					throw new BinaryException(
						String.format(
							"Seek exceeds allowed range of [%d,%d]",
							this.start, this.end
						)
					);
				}
				this.reader.seek(Seek.CURRENT, offset);
			break;
			default :
		}
	}

	@Override
	public void close() throws IOException {
		this.reader.close();
	}

	@Override
	public long size() {
		// Window length, not the bytes remaining from the current position.
		return this.end - this.start;
	}

	@Override
	public ByteOrder byteOrder() {
		return this.reader.byteOrder();
	}

	@Override
	public boolean isOpen() {
		return this.reader.isOpen();
	}

	@Override
	public long position() {
		return this.reader.position();
	}

	@Override
	public boolean isEndOfData() {
		// Also true at the window end even when the wrapped reader has more data.
		return this.reader.isEndOfData() ||
		       this.reader.position() == this.end;
	}

	/**
	 * Only checks; the position moves in the delegated read. At position 108 with end 110, a
	 * 2-byte read passes and a 4-byte read throws.
	 */
	private void advanceAndCheckPosition(int bytes) {
		final long pos = this.reader.position();
		if (pos < this.start || !(this.end >= pos + bytes)) {
			throw new BinaryUnderflowException(
				String.format(
					"%d byte read at position %d exceeds allowed range of [%d,%d]",
					bytes, pos, this.start, this.end
				)
			);
		}
	}

	@Override
	public byte readInt8() {
		this.advanceAndCheckPosition(Byte.BYTES);
		return this.reader.readInt8();
	};

	@Override
	public int readUInt8() {
		this.advanceAndCheckPosition(Byte.BYTES);
		return this.reader.readUInt8();
	}

	@Override
	public short readInt16() {
		this.advanceAndCheckPosition(Short.BYTES);
		return this.reader.readInt16();
	}

	@Override
	public int readUInt16() {
		this.advanceAndCheckPosition(Short.BYTES);
		return this.reader.readUInt16();
	}

	@Override
	public int readInt24() {
		this.advanceAndCheckPosition(3);
		return this.reader.readInt24();
	}

	@Override
	public int readUInt24() {
		this.advanceAndCheckPosition(3);
		return this.reader.readUInt24();
	}

	@Override
	public int readInt32() {
		this.advanceAndCheckPosition(Integer.BYTES);
		return this.reader.readInt32();
	}

	@Override
	public long readUInt32() {
		this.advanceAndCheckPosition(Integer.BYTES);
		return this.reader.readUInt32();
	}

	@Override
	public long readInt64() {
		this.advanceAndCheckPosition(Long.BYTES);
		return this.reader.readInt64();
	}

	@Override
	public float readFloat16() {
		this.advanceAndCheckPosition(Short.BYTES);
		return this.reader.readFloat16();
	}

	@Override
	public float readFloat32() {
		this.advanceAndCheckPosition(Integer.BYTES);
		return this.reader.readFloat32();
	}

	@Override
	public double readFloat64() {
		this.advanceAndCheckPosition(Long.BYTES);
		return this.reader.readFloat64();
	}

	@Override
	public void readInt8(byte[] dst, int offset, int length) {
		this.advanceAndCheckPosition(length);
		this.reader.readInt8(dst, offset, length);
	}

	@Override
	public int readTo(ByteBuffer destination) {
		final long pos = this.reader.position();
		if (pos < this.start || !(this.end > pos)) {
			throw new BinaryException(
				String.format(
					"Read at position %d exceeds allowed range of [%d,%d]",
					pos, this.start, this.end
				)
			);
		}
		final int limit = destination.limit();
		// With destination position 0, limit 64, reader position 105 and end 110, the new limit is
		// min(5, 64) = 5, so at most 5 bytes move.
		final int newLimit = (int) Math.min(
			destination.position() + this.end - pos, limit
		);
		destination.limit(newLimit);
		final int transferedBytes = this.reader.readTo(destination);
		// Restores the caller's limit, leaving only the destination's position changed by the
		// transfer.
		destination.limit(limit);
		return transferedBytes;
	}

}
