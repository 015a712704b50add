package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

/**
 * Access to a sub-range of a {@link BinaryReader}.
 * 
 * <p>
 * A new sub-range of a binary is created by calling the constructor and wrapping a existing binary reader, whose
 * sub-range is reading from, to the view. Whether a view starts at the current position of the reader or at a
 * specified offset depends on the kind of constructor used.
 * </p>
 * 
 * <p>
 * Reads exceeding the range of the view throw a {@link BinaryUnderflowException}, except {@link #readTo(ByteBuffer)}
 * which truncates the request to the range of the view.
 * </p>
 * 
 */
public final class BinaryReaderView implements BinaryReader, Decorated<BinaryReader> {
	
	/**
	 * Nulled on close; isOpen then returns false and most calls throw BinaryClosedException.
	 */
	private BinaryReader source;
	private final long start;
	private final long size;
	/**
	 * Relative to start and kept within 0 to size; the source's own position is aligned to it only
	 * before each read and end of data query.
	 */
	private long position;
	private final boolean propagateClose;
	
	/**
	 * @param reader underlying source
	 * @param size maximum size of the view, needs to be greater or equal than 0
	 * @param propagateClose if set underlying reader is closed when calling {@link #close()}
	 * @see #BinaryReaderView(BinaryReader, long, long, boolean)
	 */
	public BinaryReaderView(final BinaryReader reader, final long size, final boolean propagateClose) {
		// The view begins where the reader currently stands.
		this(reader, reader.position(), size, propagateClose);
	}
	
	/**
	 * @param reader underlying source
	 * @param start position in the underlying source where the view begins, needs to be greater or equal than 0
	 * @param size maximum size of the view, needs to be greater or equal than 0
	 * @param propagateClose if set underlying reader is closed when calling {@link #close()}
	 */
	public BinaryReaderView(final BinaryReader reader, final long start, final long size,
			final boolean propagateClose) {
		if (reader == null) {
			throw new IllegalArgumentException("'reader' must not be null");
		}
		if (start < 0) {
			throw new IllegalArgumentException("'start' must be equal or greater than 0");
		}
		if (size < 0) {
			throw new IllegalArgumentException("'size' must be equal or greater than 0");
		}
		
		this.source = reader;
		this.start = start;
		this.size = size;
		this.propagateClose = propagateClose;
	}
	
	@Override
	public BinaryReader getDecoratedObject() {
		return this.source;
	}
	
	@Override
	public void seek(final Seek origin, final long bytes) {
		checkSourceState();
		switch (origin) {
			case BEGIN:
				// BEGIN takes a view offset, as position() returns it, and may land exactly on size.
				// Example: start 100, size 50, bytes 20 gives position 20 and source offset 120.
				if (bytes < 0 || size < bytes) {
					throw new BinaryException(String.format("Seek exceeds allowed range of [0,%d]", size));
				} else {
					position = bytes;
				}
			break;
			case CURRENT:
				// CURRENT moves relative to the view position and may land exactly on size, the
				// end of data.
				if (position + bytes < 0 || (this.size < (position + bytes))) {
					throw new BinaryException(String.format("Seek exceeds allowed range of [0,%d]", size));
				} else {
					position += bytes;
				}
			break;
			// Other origins are ignored and leave the position unchanged.
			default:
			break;
		}
	}
	
	@Override
	public void close() throws IOException {
		// A second close finds the source already dropped and does nothing.
		if (propagateClose && source != null) {
			source.close();
		}
		source = null;
	}
	
	@Override
	public long size() {
		return size;
	}
	
	@Override
	public ByteOrder byteOrder() {
		checkSourceState();
		return this.source.byteOrder();
	}
	
	private void checkSourceState() {
		if (!isOpen()) {
			throw new BinaryClosedException();
		}
	}
	
	@Override
	public boolean isOpen() {
		return source != null && source.isOpen();
	}
	
	@Override
	public long position() {
		return position;
	}
	
	@Override
	public boolean isEndOfData() {
		checkSourceState();
		// The source is aligned to the view's position first, as before a read, so that it answers
		// for that position. End of data when the source is exhausted or the view has used all
		// size bytes, whichever comes first.
		long target = start + position;
		if (position < size && source.position() != target) {
			source.seek(Seek.BEGIN, target);
		}
		return source.isEndOfData() || position == size;
	}
	
	private void advanceAndCheckPosition(final int bytes) {
		checkSourceState();
		
		// check for error, if requested data range exceeds view range
		if (position + bytes > size) {
			String msg = String.format("%d byte read at position %d exceeds allowed range of [0,%d]", bytes, position,
					size);
			throw new BinaryUnderflowException(msg);
		}
		// The range check runs before any seek, so an oversized request leaves both positions
		// untouched. The seek is skipped when the source already stands at start plus position, so
		// sequential reads seek only once.
		long target = start + position;
		if (source.position() != target) {
			source.seek(Seek.BEGIN, target);
		}
		position += bytes;
	}
	
	@Override
	public byte readInt8() {
		advanceAndCheckPosition(1);
		return source.readInt8();
	}
	
	@Override
	public int readUInt8() {
		advanceAndCheckPosition(1);
		return source.readUInt8();
	}
	
	@Override
	public short readInt16() {
		advanceAndCheckPosition(2);
		return source.readInt16();
	}
	
	@Override
	public int readUInt16() {
		advanceAndCheckPosition(2);
		return source.readUInt16();
	}
	
	@Override
	public int readInt24() {
		advanceAndCheckPosition(3);
		return source.readInt24();
	}
	
	@Override
	public int readUInt24() {
		advanceAndCheckPosition(3);
		return source.readUInt24();
	}
	
	@Override
	public int readInt32() {
		advanceAndCheckPosition(4);
		return source.readInt32();
	}
	
	@Override
	public long readUInt32() {
		advanceAndCheckPosition(4);
		return source.readUInt32();
	}
	
	@Override
	public long readInt64() {
		advanceAndCheckPosition(8);
		return source.readInt64();
	}
	
	@Override
	// CHECKSTYLE.OFF: MagicNumber
	public float readFloat16() {
		advanceAndCheckPosition(2);
		return source.readFloat16();
	}
	
	@Override
	public float readFloat32() {
		advanceAndCheckPosition(4);
		return source.readFloat32();
	}
	
	@Override
	public double readFloat64() {
		advanceAndCheckPosition(8);
		return source.readFloat64();
	}
	
	// CHECKSTYLE.ON: MagicNumber
	
	/**
	 * Read specified number of bytes from the source to the specified buffer.
	 */
	@Override
	public void readInt8(byte[] dst, int offset, int length) {
		// The whole length must fit in the view; unlike readTo, this throws instead of truncating.
		advanceAndCheckPosition(length);
		source.readInt8(dst, offset, length);
	}
	
	@Override
	public int readTo(final ByteBuffer destination) {
		checkSourceState();
		
		// read requests beyond view limit are truncated.
		
		// the current limit is used instead of position + remaining to support ByteBuffer.compact()
		int oldLimit = destination.limit();
		long remainingBytes = size - position;
		
		// align the source to the current position of the view
		long target = start + position;
		// No seek when nothing remains, so a view at its end never moves the source.
		if (remainingBytes > 0 && source.position() != target) {
			source.seek(Seek.BEGIN, target);
		}
		
		// prepare for appending data
		int newLimit = (int)Math.min(destination.position() + remainingBytes, oldLimit);
		// Example: destination position 3, limit 100, 10 bytes left in the view gives a new limit
		// of 13, so the source cannot fill past the view.
		destination.limit(newLimit);
		
		int transferedBytes;
		try {
			transferedBytes = source.readTo(destination);
		} finally {
			// reset limit, also when the source fails
			destination.limit(oldLimit);
		}
		
		// adjust position
		position += transferedBytes;
		
		return transferedBytes;
	}
	
	@Override
	public int hashCode() {
		// Equality includes position, so two views over the same range differ once one of them has
		// read.
		return Objects.hash(position, propagateClose, size, source, start);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BinaryReaderView other = (BinaryReaderView)obj;
		return position == other.position && propagateClose == other.propagateClose && size == other.size &&
			Objects.equals(source, other.source) && start == other.start;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BinaryReaderView [source=");
		builder.append(source);
		builder.append(", start=");
		builder.append(start);
		builder.append(", size=");
		builder.append(size);
		builder.append(", position=");
		builder.append(position);
		builder.append(", propagateClose=");
		builder.append(propagateClose);
		builder.append("]");
		return builder.toString();
	}
	
}
