/*
 * Stores bytes in a list of 1024-byte arrays added as writes reach them, so growth never copies
 * earlier arrays. chunk and index locate the next byte, position counts bytes from the start, and
 * size keeps the furthest position written. Reads and writes share that one cursor.
 */
package seldador.io.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Indefinitely growing byte array. Contrary to {@link java.io.ByteArrayOutputStream} no local
 * copying occurs.
 *
 */
class GrowingByteArray {

  public interface ArrayGenerator {
    byte[] generate();
  }

  private final List<byte[]> data = new ArrayList<>();
  private int chunk;
  private int index;
  private long size;
  private long position;

  public long size() {
    return size;
  }

  public long position() {
    return position;
  }

  public void write(byte value) {
    // A new array is appended only when the cursor has moved past the last one.
    if (data.size() <= chunk) {
      data.add(new byte[1024]);
    }
    byte[] array = data.get(chunk);
    array[index++] = value;
    position++;
    // After index 1023 is filled, the cursor moves to index 0 of the next chunk; that array is
    // created on the next write.
    if (index >= array.length) {
      index = 0;
      ++chunk;
    }
    // Size only grows, so overwriting earlier bytes never shrinks it.
    if (position > size) {
      size = position;
    }
  }

  public byte read() {
    byte[] array = data.get(chunk);
    byte value = array[index++];
    position++;
    if (index >= array.length) {
      index = 0;
      ++chunk;
    }
    return value;
  }

  public void seek(Seek seek, long value) {
    switch (seek) {
      case BEGIN:
        if (value < 0) {
          throw new IllegalArgumentException();
        }
        // Only a move back within the current chunk, which begins at position - index.
        if (value < this.position && this.position - this.index <= value) {
          final long diff = this.position - value;
          this.position -= diff;
          this.index -= diff;
        }
        break;
      default:
        break;
    }
  }
}
