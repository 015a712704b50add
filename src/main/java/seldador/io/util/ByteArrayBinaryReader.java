/*
 * Reads fixed-width integers and floats from a region of a byte array in a chosen byte order. The
 * region is fixed at construction as absolute array indices start and end, and a cursor moves from
 * start toward end as values are read. Every read first checks that the reader is open and that
 * enough bytes remain, so a failed read throws without moving the cursor. Positions given to and
 * returned from callers are relative to start, while the stored cursor is absolute. Closing drops
 * the array reference, after which reads, seek and size throw BinaryClosedException.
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
 * Implementation of {@link BinaryReader} and {@link Decorated} that takes a
 * byte array as the underlying source.
 * </p>
 * <p>
 * Calling close() on the reader releases its reference to the underlying
 * {@code source} array.
 * </p>
 * 
 */
public final class ByteArrayBinaryReader implements BinaryReader, Decorated<byte[]>
{
    private static final EnumSet<Capability> CAPABILITIES = EnumSet.of(Capability.SEEK_BEGINN, Capability.SEEK_CURRENT,
            Capability.SEEK_CURRENT_BACKWARD, Capability.SEEK_CURRENT_FORWARD, Capability.SIZE);

    /**
     * Set to null by close; isOpen is just a null test on this field.
     */
    private byte[]         source;
    private final ByteOrder byteOrder;
    /**
     * start and end are absolute array indices, with end exclusive; the readable region is [start,
     * end).
     */
    private final int       start;
    private final int       end;
    /**
     * Absolute array index of the next byte; the constructor resets it to start.
     */
    private int             position = 0;

    /**
     * Creates a new instance of {@link ByteArrayBinaryReader} from a byte
     * array.
     * 
     * @param source
     *            Input byte array.
     * @param order
     *            Defines the byte order of the reader.
     */
    public ByteArrayBinaryReader(final byte[] source, final ByteOrder order)
    {
        // A length of -1 selects everything from index 0 to the end of the array.
        this(source, 0, -1, order);
    }

    /**
     * Creates a new instance of {@link ByteArrayBinaryReader} from a byte
     * array.
     * 
     * @param source
     *            Input byte array.
     * @param offset
     *            Defines the start of the binary reader relative to the source.
     * @param length
     *            Defines the size of the binary reader relative to the start of
     *            the source. If length is negative, the source length starting
     *            from offset is used.
     * @param order
     *            Defines the byte order of the reader.
     */
    public ByteArrayBinaryReader(final byte[] source, final int offset, int length, final ByteOrder order)
    {
        Objects.requireNonNull(source, "Argument: 'source'");
        Objects.requireNonNull(order, "Argument: 'order'");

        // The read methods test only for BIG_ENDIAN and take every other order as little endian,
        // so this check is what makes that else branch correct.
        if (!ByteOrder.BIG_ENDIAN.equals(order) && !ByteOrder.LITTLE_ENDIAN.equals(order))
        {
            throw new IllegalArgumentException("Unknown byte order: " + order);
        }
        if (offset < 0)
        {
            throw new IllegalArgumentException("Offset must be equal or greater than 0");
        }
        if (length < 0)
        {
            // Example: a 10-byte array with offset 4 gives length 6 and end 10.
            length = source.length - offset;
        }

        this.source = source;
        this.byteOrder = order;
        this.start = offset;
        this.end = this.start + length;
        this.position = start;
    }

    @Override
    public byte[] getDecoratedObject()
    {
        return source;
    }

    private void checkSourceState()
    {
        if (!isOpen())
        {
            throw new BinaryClosedException();
        }
    }

    private void requestBytes(final int bytes)
    {
        checkSourceState();
        // Example: end 10 and position 8 leave 2 bytes, so a 4-byte request throws and reports 2
        // missing bytes.
        final int availableBytes = end - position;
        if (availableBytes < bytes)
        {
            throw new BinaryUnderflowException("Requested number of bytes: " + bytes + ". Missing bytes: " + (bytes - availableBytes));
        }
    }

    @Override
    public void close() throws IOException
    {
        // Can be called again without error; byteOrder keeps answering afterwards because it reads
        // only the final field.
        source = null;
    }

    @Override
    public void seek(final Seek origin, final long offset)
    {
        checkSourceState();

        long requestedShift = 0;
        switch (origin)
        {
            case BEGIN:
                // offset is relative to start, like position(). Example: start 4 and absolute
                // position 6 give position() 2, so seek(BEGIN, 5) becomes a shift of 3 and moves
                // to absolute 9.
                requestedShift = offset - position();
                break;

            case CURRENT:
                requestedShift = offset;
                break;
        }

        // A zero shift returns without the range check.
        if (requestedShift == 0)
        {
            return;
        }

        // The local name shadows the field: this is the candidate absolute index, and the field
        // changes only if it passes the check.
        final long position = this.position + requestedShift;

        // end itself is allowed, so seeking to the region's size leaves isEndOfData true. The
        // message converts both numbers back to relative form.
        if (position < start || position > end)
        {
            throw new BinaryException(String.format("Index out of range. Available range [0,%d]. New position is: %d", (end - start), (position - start)));
        }

        // The cast keeps the value because the check bounds it between two int indices.
        this.position = (int) position;
    }

    @Override
    public long size()
    {
        checkSourceState();
        return end - start;
    }

    @Override
    public ByteOrder byteOrder()
    {
        return byteOrder;
    }

    @Override
    public boolean isOpen()
    {
        return source != null;
    }

    @Override
    public long position()
    {
        return position - start;
    }

    @Override
    public boolean isEndOfData()
    {
        // Compares the stored ints without checking the open state, so it still answers after
        // close.
        return position == end;
    }

    @Override
    public byte readInt8()
    {
        requestBytes(Byte.BYTES);
        // Java bytes are signed, so 0xFF reads as -1.
        return source[position++];
    }

    @Override
    public int readUInt8()
    {
        requestBytes(Byte.BYTES);
        // The mask drops the sign extension, so 0xFF reads as 255.
        return source[position++] & 0xFF;
    }

    @Override
    public short readInt16()
    {
        requestBytes(Short.BYTES);
        int val = 0;
        if (ByteOrder.BIG_ENDIAN.equals(byteOrder))
        {
            // Each byte is masked before shifting so its sign does not spread into the other bits.
            // Example: bytes 0x12 0x34 give 0x1234 in big endian and 0x3412 in little endian; the
            // cast to short then restores the sign of bit 15.
            val = (((source[position++] & 0xFF) << 8) | ((source[position++] & 0xFF) << 0));
        }
        else // LITTLE_ENDIAN
        {
            val = (((source[position++] & 0xFF) << 0) | ((source[position++] & 0xFF) << 8));
        }

        return (short) val;
    }

    @Override
    public int readUInt16()
    {
        // Example: bytes 0xFF 0xFF read as short -1, and the mask turns it into 65535.
        return readInt16() & 0xFFFF;
    }

    @Override
    public int readInt24()
    {
        requestBytes(3);
        int val = 0;
        if (ByteOrder.BIG_ENDIAN.equals(byteOrder))
        {
            // The most significant byte is left unmasked so that its sign fills bits 24 to 31,
            // which sign-extends the 24-bit value. Example: 0xFF 0x00 0x01 gives 0xFFFF0001, which
            // is -65535.
            val = ((source[position++] << 16) | ((source[position++] & 0xFF) << 8) | ((source[position++] & 0xFF) << 0));
        }
        else // LITTLE_ENDIAN
        {
            // In little endian the third byte is the most significant one, so it is the one left
            // unmasked.
            val = (((source[position++] & 0xFF) << 0) | ((source[position++] & 0xFF) << 8) | (source[position++] << 16));
        }

        return val;
    }

    @Override
    public int readUInt24()
    {
        // Example: 0xFFFF0001 masked with 0xFFFFFF gives 0xFF0001, which is 16711681.
        return readInt24() & 0xFFFFFF;
    }

    @Override
    public int readInt32()
    {
        requestBytes(Integer.BYTES);
        int val = 0;
        if (ByteOrder.BIG_ENDIAN.equals(byteOrder))
        {
            // A shift of 24 puts the top byte's high bit in bit 31, so the int's sign comes out
            // correct without an extra cast.
            val = (((source[position++] & 0xFF) << 24) | ((source[position++] & 0xFF) << 16) | ((source[position++] & 0xFF) << 8) | ((source[position++] & 0xFF) << 0));
        }
        else // LITTLE_ENDIAN
        {
            val = (((source[position++] & 0xFF) << 0) | ((source[position++] & 0xFF) << 8) | ((source[position++] & 0xFF) << 16) | ((source[position++] & 0xFF) << 24));
        }

        return val;
    }

    @Override
    public long readUInt32()
    {
        // The long mask widens before masking, so a negative int such as -1 becomes 4294967295
        // rather than staying -1.
        return readInt32() & 0xFFFFFFFFL;
    }

    @Override
    public long readInt64()
    {
        requestBytes(Long.BYTES);
        long val = 0;
        if (ByteOrder.BIG_ENDIAN.equals(byteOrder))
        {
            // The 0xFFL mask widens each byte to long before shifting, because an int shift of 32
            // or more wraps modulo 32.
            val = (((source[position++] & 0xFFL) << 56) |
                    ((source[position++] & 0xFFL) << 48) |
                    ((source[position++] & 0xFFL) << 40) |
                    ((source[position++] & 0xFFL) << 32) |
                    ((source[position++] & 0xFFL) << 24) |
                    ((source[position++] & 0xFFL) << 16) |
                    ((source[position++] & 0xFFL) << 8) |
                    ((source[position++] & 0xFFL) << 0));
        }
        else
        {
            val = (((source[position++] & 0xFFL) << 0) |
                    ((source[position++] & 0xFFL) << 8) |
                    ((source[position++] & 0xFFL) << 16) |
                    ((source[position++] & 0xFFL) << 24) |
                    ((source[position++] & 0xFFL) << 32) |
                    ((source[position++] & 0xFFL) << 40) |
                    ((source[position++] & 0xFFL) << 48) |
                    ((source[position++] & 0xFFL) << 56));
        }
        return val;
    }

    @Override
    public float readFloat16()
    {
        // Reads two bytes as a raw 16-bit pattern and passes it to HFloat.convertHFloatToFloat.
        return HFloat.convertHFloatToFloat(readInt16());
    }

    @Override
    public float readFloat32()
    {
        return Float.intBitsToFloat(readInt32());
    }

    @Override
    public double readFloat64()
    {
        return Double.longBitsToDouble(readInt64());
    }

    @Override
    public void readInt8(final byte[] dst, final int offset, final int length)
    {
        // The cursor moves only after arraycopy succeeds, so a bad dst range throws
        // IndexOutOfBoundsException and leaves the position unchanged.
        requestBytes(length);
        System.arraycopy(source, position, dst, offset, length);
        position += length;
    }

    @Override
    public int readTo(final ByteBuffer destination)
    {
        checkSourceState();
        // Copies the smaller of the buffer's free space and the bytes left, so it returns 0 at end
        // of data instead of throwing.
        final int length = Math.min(destination.remaining(), end - position);
        destination.put(source, position, length);
        position += length;
        return length;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes the array contents and the cursor, so the hash changes as reading proceeds; after
        // close the null array hashes as 0.
        result = prime * result + Arrays.hashCode(source);
        result = prime * result + Objects.hash(byteOrder, end, position, start);
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ByteArrayBinaryReader other = (ByteArrayBinaryReader) obj;
        // Two readers over different arrays with equal contents, the same region, the same cursor
        // and the same byte order are equal.
        return Objects.equals(byteOrder, other.byteOrder) && end == other.end && position == other.position
                && Arrays.equals(source, other.source) && start == other.start;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        // Prints every byte of the array, including bytes outside the region, or "null" after
        // close.
        builder.append("ByteArrayBinaryReader [source=").append(Arrays.toString(source)).append(", byteOrder=").append(byteOrder).append(", start=")
                .append(start).append(", end=").append(end).append(", position=").append(position).append("]");
        return builder.toString();
    }
}
