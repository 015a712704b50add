package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;

/**
 * Simple decorator for {@link ByteBuffer} implementing {@link ReadableByteChannel}.
 *
 */
public final class ByteBufferReadableByteChannel implements ReadableByteChannel, Decorated<ByteBuffer> {

  /**
   * Source of data
   *
   * Invariant: Either <code>null</code>, if this channel is closed, or not <code>null</code> if this
   * channel is open.
   */
  private ByteBuffer src;

  /**
   * Create new {@link ReadableByteChannel}.
   *
   * @param buffer Initial value for {@link #src}.
   */
  public ByteBufferReadableByteChannel(final ByteBuffer buffer) {
    // A null buffer gives a channel that is already closed, because isOpen() is false.
    this.src = buffer;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.nio.channels.Channel#isOpen()
   */
  @Override
  public boolean isOpen() {
    return this.src != null;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.io.Closeable#close()
   */
  @Override
  public void close() throws IOException {
    this.src = null;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.nio.channels.ReadableByteChannel#read(java.nio.ByteBuffer)
   */
  @Override
  public int read(final ByteBuffer dst) throws IOException {
    if (!this.isOpen()) {
      throw new ClosedChannelException();
    }
    // If dst cannot take everything, the source limit is shrunk temporarily so put copies only
    // what fits. For example, with 10 source bytes and 4 free in dst, 4 are copied and the source
    // limit is then restored.
    if (dst.remaining() < this.src.remaining()) {
      final int toTransfer = dst.remaining();
      final int srcLimit = this.src.limit();
      this.src.limit(this.src.position() + toTransfer);
      dst.put(this.src);
      this.src.limit(srcLimit);
      return toTransfer;
    } else {
      final int posOld = dst.position();
      // Everything fits. The difference in dst position is returned, or -1 for the end of stream
      // when the source is empty and dst has room.
      dst.put(this.src);
      final int posNew = dst.position();
      return posNew == posOld && dst.hasRemaining() ? -1 : posNew - posOld;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see seldador.io.util.Decorated#getDecoratedObject()
   */
  @Override
  public ByteBuffer getDecoratedObject() {
    return this.src;
  }

}
