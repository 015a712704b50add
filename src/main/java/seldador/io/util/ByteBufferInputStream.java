package seldador.io.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * {@link InputStream} using a {@link ByteBuffer} as input. After {@link #close()} the buffer is
 * discarded and reading methods throw an {@link IOException}.
 *
 */
public final class ByteBufferInputStream extends InputStream implements Closeable,
    Decorated<ByteBuffer> {

  /**
   * Source for data.
   */
  private ByteBuffer source;

  /**
   * Volatile so that a close() on one thread is seen by ensureOpen() on another.
   */
  private volatile boolean closed;

  /**
   * Creates new instance.
   *
   * @param source Initial value for {@link #source}
   */
  public ByteBufferInputStream(final ByteBuffer source) {
    if (source == null) {
      throw new IllegalArgumentException("'source' must not be null");
    }
    this.source = source;
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.Decorated#getDecoratedObject()
   */
  @Override
  public ByteBuffer getDecoratedObject() {
    return this.source;
  }

  /**
   * Checks of the stream has been closed.
   *
   * @throws IOException If stream has been closed using {@link #close()}.
   */
  private void ensureOpen() throws IOException {
    if (this.closed) {
      throw new IOException("Stream closed");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.io.InputStream#read()
   */
  @Override
  public int read() throws IOException {
    ensureOpen();
    if (this.source.hasRemaining()) {
      // Masked to 0..255, because a negative byte would otherwise collide with the -1
      // end-of-stream marker.
      return (this.source.get() & 0xFF);
    }
    return -1;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.io.InputStream#read(byte[], int, int)
   */
  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    ensureOpen();
    int copied = 0;
    // A zero length returns 0, even at the end of data. Otherwise the count is capped at the bytes
    // remaining, so get never underflows.
    if (len != 0 && this.source.remaining() != 0) {
      final int pos = this.source.position();
      this.source.get(b, off, Math.min(len, this.source.remaining()));
      copied = this.source.position() - pos;
    } else if (len != 0) {
      // end of data reached
      copied = -1;
    }
    return copied;
  }

  /**
   * This method just sets the stream to be closed. {@link #source} is discarded.
   *
   * @throws IOException Nothing.
   */
  @Override
  public void close() throws IOException {
    // The flag is set before the buffer is dropped, so ensureOpen reports closure instead of a
    // null dereference.
    this.closed = true;
    this.source = null;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.io.InputStream#available()
   */
  @Override
  public int available() throws IOException {
    ensureOpen();
    return this.source.remaining();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("ByteBufferInputStream [source=");
    // Prints null after close().
    builder.append(this.source);
    builder.append("]");
    return builder.toString();
  }

}
