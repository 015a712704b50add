package seldador.io.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Automatically converts a {@link BinaryReader} instance into a {@link InputStream}.
 */
public final class BinaryReaderInputStream extends InputStream implements Decorated<BinaryReader> {
	
	private final boolean propagateClose;
	/**
	 * Volatile, so a close on one thread is visible to ensureOpen on another.
	 */
	private volatile boolean closed;
	private BinaryReader source;
	
	/**
	 * Creates a new instance
	 * 
	 * @param source reader where the binaries are read from
	 */
	public BinaryReaderInputStream(final BinaryReader source) {
		this(source, true);
	}
	
	/**
	 * Creates a new instance
	 * 
	 * @param source reader where the binaries are read from
	 * @param propagateClose if set calling {@link #close()} will call the underlying reader
	 */
	public BinaryReaderInputStream(final BinaryReader source, final boolean propagateClose) {
		if (source == null) {
			throw new IllegalArgumentException("'source' must not be null");
		}
		this.source = source;
		this.propagateClose = propagateClose;
	}
	
	@Override
	public BinaryReader getDecoratedObject() {
		return this.source;
	}
	
	private void ensureOpen() throws IOException {
		if (this.closed)
			throw new IOException("Stream closed");
	}
	
	@Override
	public int available() throws IOException {
		ensureOpen();
		
		// the number of available bytes is not known
		return 0;
	}
	
	@Override
	public int read() throws IOException {
		ensureOpen();
		
		// Both end of data and a source closed underneath map to -1; otherwise readUInt8 gives the
		// 0 to 255 value InputStream.read requires.
		if (source.isEndOfData()) {
			return -1;
		} else if (!source.isOpen()) {
			return -1;
		} else {
			return source.readUInt8();
		}
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		ensureOpen();
		
		// signal the end of the stream as required by the InputStream contract
		if (len > 0 && source.isEndOfData()) {
			return -1;
		}
		// Reading starts at off in the wrapped array, and fewer than len bytes may be returned,
		// which InputStream callers must accept.
		return source.readTo(ByteBuffer.wrap(b, off, len));
	}
	
	@Override
	public void close() throws IOException {
		// The stream counts as closed even when the reader is kept open, so ensureOpen rejects
		// further reads. A second close finds the source already dropped and does nothing.
		if (propagateClose && source != null) {
			source.close();
		}
		closed = true;
		source = null;
	}
	
	@Override
	public int hashCode() {
		// Hash and equality include the closed flag and the source, so both change when the stream
		// is closed.
		return Objects.hash(closed, propagateClose, source);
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
		BinaryReaderInputStream other = (BinaryReaderInputStream)obj;
		return closed == other.closed && propagateClose == other.propagateClose && Objects.equals(source, other.source);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BinaryReaderInputStream [propagateClose=");
		builder.append(propagateClose);
		builder.append(", closed=");
		builder.append(closed);
		builder.append(", source=");
		builder.append(source);
		builder.append("]");
		return builder.toString();
	}
	
}
