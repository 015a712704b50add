/*
 * Forwards every BinaryWriter call unchanged to one wrapped writer and keeps no state of its own.
 * Position, size, byte order and open state are therefore always those of the wrapped writer, and
 * closing this object closes it too. Because the class is not final and its field is protected, a
 * subclass can override single methods and still reach the wrapped writer directly.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Allows the delegation of all {@link BinaryWriter} methods to another writer.
 * 
 */
public class BinaryWriterDelegate implements BinaryWriter, Decorated<BinaryWriter>
{
    /**
     * Set once in the constructor and used by every method.
     */
    protected final BinaryWriter writer;

    public BinaryWriterDelegate(final BinaryWriter writer)
    {
        // Stored as given; a null writer only shows up as a NullPointerException on the first
        // forwarded call.
        this.writer = writer;
    }

    @Override
    public void seek(final Seek origin, final long bytes)
    {
        writer.seek(origin, bytes);
    }

    @Override
    public void close() throws IOException
    {
        // Closes the shared wrapped writer, so other holders of it see it closed as well.
        writer.close();
    }

    @Override
    public void flush()
    {
        writer.flush();
    }

    @Override
    public ByteOrder byteOrder()
    {
        return writer.byteOrder();
    }

    @Override
    public boolean isOpen()
    {
        return writer.isOpen();
    }

    @Override
    public long position()
    {
        return writer.position();
    }

    @Override
    public long size()
    {
        return writer.size();
    }

    @Override
    public void writeInt8(final byte value)
    {
        // Each value overload passes its argument unchanged, so any narrowing or encoding is left
        // to the wrapped writer.
        writer.writeInt8(value);
    }

    @Override
    public void writeInt8(final short value)
    {
        writer.writeInt8(value);
    }

    @Override
    public void writeInt8(final int value)
    {
        writer.writeInt8(value);
    }

    @Override
    public void writeInt8(final long value)
    {
        writer.writeInt8(value);
    }

    @Override
    public void writeInt16(final byte value)
    {
        writer.writeInt16(value);
    }

    @Override
    public void writeInt16(final short value)
    {
        writer.writeInt16(value);
    }

    @Override
    public void writeInt16(final int value)
    {
        writer.writeInt16(value);
    }

    @Override
    public void writeInt16(final long value)
    {
        writer.writeInt16(value);
    }

    @Override
    public void writeInt24(final byte value)
    {
        writer.writeInt24(value);
    }

    @Override
    public void writeInt24(final short value)
    {
        writer.writeInt24(value);
    }

    @Override
    public void writeInt24(final int value)
    {
        writer.writeInt24(value);
    }

    @Override
    public void writeInt24(final long value)
    {
        writer.writeInt24(value);
    }

    @Override
    public void writeInt32(final byte value)
    {
        writer.writeInt32(value);
    }

    @Override
    public void writeInt32(final short value)
    {
        writer.writeInt32(value);
    }

    @Override
    public void writeInt32(final int value)
    {
        writer.writeInt32(value);
    }

    @Override
    public void writeInt32(final long value)
    {
        writer.writeInt32(value);
    }

    @Override
    public void writeInt64(final byte value)
    {
        writer.writeInt64(value);
    }

    @Override
    public void writeInt64(final short value)
    {
        writer.writeInt64(value);
    }

    @Override
    public void writeInt64(final int value)
    {
        writer.writeInt64(value);
    }

    @Override
    public void writeInt64(final long value)
    {
        writer.writeInt64(value);
    }

    @Override
    public void writeFloat16(final float value)
    {
        writer.writeFloat16(value);
    }

    @Override
    public void writeFloat32(final float value)
    {
        writer.writeFloat32(value);
    }

    @Override
    public void writeFloat64(final float value)
    {
        writer.writeFloat64(value);
    }

    @Override
    public void writeFloat16(final double value)
    {
        writer.writeFloat16(value);
    }

    @Override
    public void writeFloat32(final double value)
    {
        writer.writeFloat32(value);
    }

    @Override
    public void writeFloat64(final double value)
    {
        writer.writeFloat64(value);
    }

    @Override
    public void writeInt8(final byte[] array, final int offset, final int length)
    {
        writer.writeInt8(array, offset, length);
    }

    @Override
    public int write(final ByteBuffer source)
    {
        // Returns the wrapped writer's own count, which may be less than the bytes the source
        // still holds.
        return writer.write(source);
    }

    @Override
    public int write(final BinaryReader reader)
    {
        return writer.write(reader);
    }

    @Override
    public int write(final BinaryReader reader, final int maxNumberOfBytes)
    {
        return writer.write(reader, maxNumberOfBytes);
    }

    @Override
    public BinaryWriter getDecoratedObject()
    {
        // Gives out the same instance this object writes to, not a copy.
        return writer;
    }
}
