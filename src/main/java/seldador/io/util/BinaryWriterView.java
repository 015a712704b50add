package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>
 * Implementation of {@link BinaryWriter} that creates a write-only view of
 * another {@link BinaryWriter}.
 * </p>
 * <p>
 * The wrapped BinaryWriter is only closed together with the view, if the
 * property {@code propagateClose} is set to {@code true} while creating the
 * view.
 * </p>
 * 
 */
public final class BinaryWriterView implements BinaryWriter, Decorated<BinaryWriter>
{
    /**
     * close() sets destination to null. After that, isOpen() is false and every checked call
     * throws BinaryClosedException.
     */
    private BinaryWriter destination;

    /**
     * start is an absolute position in destination. position and writeSize are relative to start
     * and stay in [0, size].
     */
    private final long   start;
    private final long   size;

    private long         position;
    private long         writeSize;

    private final boolean propagateClose;

    /**
     * Creates a new instance of {@link BinaryWriterView}.
     * 
     * @param writer
     *            Wraps another {@link BinaryWriter} and delegates the write
     *            methods to it.
     * @param size
     *            Defines the {@code size} of the view. Starts from the current
     *            position of the provided {@code writer}.
     * @param propagateClose
     *            Pass {@code true}, if the close() of the view should trigger
     *            the close() of the {@link BinaryWriter}.
     */
    public BinaryWriterView(final BinaryWriter writer, final long size, final boolean propagateClose)
    {
        // writer.position() is captured once here, so later moves of the writer do not shift the
        // view. A null writer throws NullPointerException here, before the
        // IllegalArgumentException check is reached.
        this(writer, writer.position(), size, propagateClose);
    }

    /**
     * Creates a new instance of {@link BinaryWriterView} on a given memory
     * area.
     * 
     * @param writer
     *            Wraps another {@link BinaryWriter} and delegates the write
     *            methods to it.
     * @param start
     *            Defines the {@code start} position of the view.
     * @param size
     *            Defines the {@code size} of the view.
     * @param propagateClose
     *            Pass {@code true}, if the close() of the view should trigger
     *            the close() of the {@link BinaryWriter}.
     */
    public BinaryWriterView(final BinaryWriter writer, final long start, final long size, final boolean propagateClose)
    {
        if (writer == null)
        {
            throw new IllegalArgumentException("'writer' must not be null");
        }
        if (start < 0)
        {
            throw new IllegalArgumentException("'start' must be equal or greater than 0");
        }
        if (size < 0)
        {
            throw new IllegalArgumentException("'size' must be equal or greater than 0");
        }

        this.destination = writer;
        this.start = start;
        this.size = size;
        this.propagateClose = propagateClose;
    }

    private long remainingCapacity()
    {
        return size - position;
    }

    /**
     * This must run before the destination write. It checks bounds, moves destination to start +
     * position, and reserves the bytes. Example: start 100, size 10, position 8. A 2-byte write
     * seeks to 108 and leaves position at 10, and a further 1-byte write throws. The bulk writes
     * pass 0, only to move destination, and add their count once it is known.
     */
    private void advanceAndCheckPosition(final int bytes)
    {
        checkDestinationState();

        // A write may end exactly at size.
        if (position + bytes > size)
        {
            final String msg = String.format("%d byte writes at position %d exceeds allowed range of [0,%d]", bytes,
                    position, size);
            throw new BinaryUnderflowException(msg);
        }

        final long target = start + position;
        // The seek is skipped when destination is already in place, so sequential writes cost no
        // seek.
        if (destination.position() != target)
        {
            destination.seek(Seek.BEGIN, target);
        }
        // position is advanced before the destination write runs. If that write throws, position
        // already includes the bytes.
        position += bytes;
        writeSize = Math.max(writeSize, position);
    }

    @Override
    public BinaryWriter getDecoratedObject()
    {
        return destination;
    }

    @Override
    public void close() throws IOException
    {
        // Without propagateClose, only this view's reference is dropped and destination stays
        // open. A second close finds destination already dropped and does nothing.
        if (propagateClose && destination != null)
        {
            destination.close();
        }
        destination = null;
    }

    @Override
    public void seek(final Seek origin, final long bytes)
    {
        checkDestinationState();
        // Only the view position changes here. Destination is moved by the next write.
        switch (origin)
        {
            case CURRENT:
                if (position + bytes < 0 || size < (position + bytes))
                {
                    throw new BinaryException(String.format("Seek exceeds allowed range of [0,%d]", size));
                }
                position += bytes;
                break;

            case BEGIN:
                // BEGIN takes a view position in [0, size], as position() returns it. Example: with
                // start 100 and size 10, seek(BEGIN, 5) sets position 5, so the next write goes to
                // 105, while seek(BEGIN, 11) throws.
                if (bytes < 0 || size < bytes)
                {
                    throw new BinaryException(String.format("Seek exceeds allowed range of [0,%d]", size));
                }
                position = bytes;
                break;
        }
    }

    @Override
    public void flush()
    {
        checkDestinationState();
        destination.flush();
    }

    @Override
    public ByteOrder byteOrder()
    {
        checkDestinationState();
        return destination.byteOrder();
    }

    @Override
    public boolean isOpen()
    {
        // A closed view reports false even while destination itself is still open.
        return destination != null && destination.isOpen();
    }

    private void checkDestinationState()
    {
        if (!isOpen())
        {
            throw new BinaryClosedException();
        }
    }

    @Override
    public long position()
    {
        return position;
    }

    @Override
    public long size()
    {
        return size;
    }

    @Override
    public void writeInt8(final byte value)
    {
        advanceAndCheckPosition(Byte.BYTES);
        destination.writeInt8(value);
    }

    @Override
    public void writeInt8(final short value)
    {
        advanceAndCheckPosition(Byte.BYTES);
        destination.writeInt8(value);
    }

    @Override
    public void writeInt8(final int value)
    {
        advanceAndCheckPosition(Byte.BYTES);
        destination.writeInt8(value);
    }

    @Override
    public void writeInt8(final long value)
    {
        advanceAndCheckPosition(Byte.BYTES);
        destination.writeInt8(value);
    }

    @Override
    public void writeInt16(final byte value)
    {
        advanceAndCheckPosition(Short.BYTES);
        destination.writeInt16(value);
    }

    @Override
    public void writeInt16(final short value)
    {
        advanceAndCheckPosition(Short.BYTES);
        destination.writeInt16(value);
    }

    @Override
    public void writeInt16(final int value)
    {
        advanceAndCheckPosition(Short.BYTES);
        destination.writeInt16(value);
    }

    @Override
    public void writeInt16(final long value)
    {
        advanceAndCheckPosition(Short.BYTES);
        destination.writeInt16(value);
    }

    @Override
    public void writeInt24(final byte value)
    {
        // No JDK BYTES constant exists for a 24-bit value, so the width 3 is given directly.
        advanceAndCheckPosition(3);
        destination.writeInt24(value);
    }

    @Override
    public void writeInt24(final short value)
    {
        advanceAndCheckPosition(3);
        destination.writeInt24(value);
    }

    @Override
    public void writeInt24(final int value)
    {
        advanceAndCheckPosition(3);
        destination.writeInt24(value);
    }

    @Override
    public void writeInt24(final long value)
    {
        advanceAndCheckPosition(3);
        destination.writeInt24(value);
    }

    @Override
    public void writeInt32(final byte value)
    {
        advanceAndCheckPosition(Integer.BYTES);
        destination.writeInt32(value);
    }

    @Override
    public void writeInt32(final short value)
    {
        advanceAndCheckPosition(Integer.BYTES);
        destination.writeInt32(value);
    }

    @Override
    public void writeInt32(final int value)
    {
        advanceAndCheckPosition(Integer.BYTES);
        destination.writeInt32(value);
    }

    @Override
    public void writeInt32(final long value)
    {
        advanceAndCheckPosition(Integer.BYTES);
        destination.writeInt32(value);
    }

    @Override
    public void writeInt64(final byte value)
    {
        advanceAndCheckPosition(Long.BYTES);
        destination.writeInt64(value);
    }

    @Override
    public void writeInt64(final short value)
    {
        advanceAndCheckPosition(Long.BYTES);
        destination.writeInt64(value);
    }

    @Override
    public void writeInt64(final int value)
    {
        advanceAndCheckPosition(Long.BYTES);
        destination.writeInt64(value);
    }

    @Override
    public void writeInt64(final long value)
    {
        advanceAndCheckPosition(Long.BYTES);
        destination.writeInt64(value);
    }

    @Override
    public void writeFloat16(final float value)
    {
        // A Float16 occupies two bytes, the same width as a short.
        advanceAndCheckPosition(Short.BYTES);
        destination.writeFloat16(value);
    }

    @Override
    public void writeFloat32(final float value)
    {
        advanceAndCheckPosition(Float.BYTES);
        destination.writeFloat32(value);
    }

    @Override
    public void writeFloat64(final float value)
    {
        advanceAndCheckPosition(Double.BYTES);
        destination.writeFloat64(value);
    }

    @Override
    public void writeFloat16(final double value)
    {
        advanceAndCheckPosition(Short.BYTES);
        destination.writeFloat16(value);
    }

    @Override
    public void writeFloat32(final double value)
    {
        advanceAndCheckPosition(Float.BYTES);
        destination.writeFloat32(value);
    }

    @Override
    public void writeFloat64(final double value)
    {
        advanceAndCheckPosition(Double.BYTES);
        destination.writeFloat64(value);
    }

    @Override
    public void writeInt8(final byte[] src, final int offset, final int length)
    {
        advanceAndCheckPosition(length);
        destination.writeInt8(src, offset, length);
    }

    @Override
    public int write(final ByteBuffer source)
    {
        advanceAndCheckPosition(0);
        if (source.remaining() > remainingCapacity())
        {
            // The slice is limited to the remaining capacity. The cast fits in an int because that
            // capacity is smaller than source.remaining(). The slice gets the source's order
            // copied because a new slice starts as BIG_ENDIAN. The source position is then
            // advanced by hand, because only the slice moved. Example: 10 bytes remaining and
            // capacity 4 means 4 are written and source advances by 4.
            ByteBuffer slice = source.slice().order(source.order()).limit((int) remainingCapacity());
            int transferred = destination.write(slice);
            source.position(source.position() + transferred);
            position += transferred;
            return transferred;
        }
        else
        {
            int transferred = destination.write(source);
            position += transferred;
            return transferred;
        }
    }

    @Override
    public int write(final BinaryReader source)
    {
        // Integer.MAX_VALUE leaves the view's remaining capacity as the only limit.
        return write(source, Integer.MAX_VALUE);
    }

    @Override
    public int write(final BinaryReader source, final int maxNumberOfBytes)
    {
        advanceAndCheckPosition(0);
        // The cast fits because the minimum is at most maxNumberOfBytes, which is an int.
        int transferred = destination.write(source, (int) Math.min(maxNumberOfBytes, remainingCapacity()));
        position += transferred;
        return transferred;
    }
}
