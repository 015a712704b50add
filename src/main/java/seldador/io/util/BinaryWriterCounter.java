/*
 * Wraps another BinaryWriter, forwards every call to it, and keeps two figures about the writes
 * that pass through. Each write method calls the wrapped writer first and then updateCounter with
 * the byte count of that write, so a write that throws is never counted. Seek, flush, close and
 * the query methods forward without touching the counters. The two figures differ once the caller
 * seeks back and overwrites: writtenBytes keeps growing, while writeSize only grows when a write
 * ends past every earlier write.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class keeps track of the total amount of bytes written to the wrapped
 * {@link BinaryWriter}.
 * 
 */
public class BinaryWriterCounter implements BinaryWriter, Decorated<BinaryWriter>
{
    /**
     * Every call goes to this writer, and the position used for writeSize is read from it.
     */
    protected final BinaryWriter writer;
    /**
     * Sum of the byte counts passed to updateCounter, so bytes that are overwritten after a seek
     * are counted again.
     */
    protected long               writtenBytes;
    /**
     * Highest position the wrapped writer reported right after a write, starting at 0, so a seek
     * alone never raises it.
     */
    protected long               writeSize;

    public BinaryWriterCounter(final BinaryWriter writer)
    {
        this.writer = writer;
    }

    /**
     * @return The number of bytes written.
     */
    public long writtenBytes()
    {
        return writtenBytes;
    }

    /**
     * @return The highest position of the wrapped {@link BinaryWriter} seen
     *         after a write.
     */
    public long writeSize()
    {
        return writeSize;
    }

    /**
     * Must run after the wrapped write, so that writer.position() already reflects the new bytes.
     * Example, if the wrapped writer's position moves past what it writes: writing 4 bytes at 0
     * gives writtenBytes 4 and writeSize 4; seeking to 0 and writing 2 more gives writtenBytes 6,
     * while writeSize stays max(4, 2) = 4.
     */
    protected void updateCounter(final int bytes)
    {
        writtenBytes += bytes;
        writeSize = Math.max(writeSize, writer.position());
    }

    @Override
    public void seek(final Seek origin, final long bytes)
    {
        // Not counted, but the next write reads the position this seek leaves behind.
        writer.seek(origin, bytes);
    }

    @Override
    public void close() throws IOException
    {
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
        writer.writeInt8(value);
        // The count is the encoded width of the method (1, 2, 3, 4 or 8 bytes) and does not depend
        // on the Java type of the argument.
        updateCounter(1);
    }

    @Override
    public void writeInt8(final short value)
    {
        writer.writeInt8(value);
        updateCounter(1);
    }

    @Override
    public void writeInt8(final int value)
    {
        writer.writeInt8(value);
        updateCounter(1);
    }

    @Override
    public void writeInt8(final long value)
    {
        writer.writeInt8(value);
        updateCounter(1);
    }

    @Override
    public void writeInt16(final byte value)
    {
        writer.writeInt16(value);
        updateCounter(2);
    }

    @Override
    public void writeInt16(final short value)
    {
        writer.writeInt16(value);
        updateCounter(2);
    }

    @Override
    public void writeInt16(final int value)
    {
        writer.writeInt16(value);
        updateCounter(2);
    }

    @Override
    public void writeInt16(final long value)
    {
        writer.writeInt16(value);
        updateCounter(2);
    }

    @Override
    public void writeInt24(final byte value)
    {
        writer.writeInt24(value);
        updateCounter(3);
    }

    @Override
    public void writeInt24(final short value)
    {
        writer.writeInt24(value);
        updateCounter(3);
    }

    @Override
    public void writeInt24(final int value)
    {
        writer.writeInt24(value);
        updateCounter(3);
    }

    @Override
    public void writeInt24(final long value)
    {
        writer.writeInt24(value);
        updateCounter(3);
    }

    @Override
    public void writeInt32(final byte value)
    {
        writer.writeInt32(value);
        updateCounter(4);
    }

    @Override
    public void writeInt32(final short value)
    {
        writer.writeInt32(value);
        updateCounter(4);
    }

    @Override
    public void writeInt32(final int value)
    {
        writer.writeInt32(value);
        updateCounter(4);
    }

    @Override
    public void writeInt32(final long value)
    {
        writer.writeInt32(value);
        updateCounter(4);
    }

    @Override
    public void writeInt64(final byte value)
    {
        writer.writeInt64(value);
        updateCounter(8);
    }

    @Override
    public void writeInt64(final short value)
    {
        writer.writeInt64(value);
        updateCounter(8);
    }

    @Override
    public void writeInt64(final int value)
    {
        writer.writeInt64(value);
        updateCounter(8);
    }

    @Override
    public void writeInt64(final long value)
    {
        writer.writeInt64(value);
        updateCounter(8);
    }

    @Override
    public void writeFloat16(final float value)
    {
        writer.writeFloat16(value);
        updateCounter(2);
    }

    @Override
    public void writeFloat32(final float value)
    {
        writer.writeFloat32(value);
        updateCounter(4);
    }

    @Override
    public void writeFloat64(final float value)
    {
        writer.writeFloat64(value);
        updateCounter(8);
    }

    @Override
    public void writeFloat16(final double value)
    {
        writer.writeFloat16(value);
        updateCounter(2);
    }

    @Override
    public void writeFloat32(final double value)
    {
        writer.writeFloat32(value);
        updateCounter(4);
    }

    @Override
    public void writeFloat64(final double value)
    {
        writer.writeFloat64(value);
        updateCounter(8);
    }

    @Override
    public void writeInt8(final byte[] array, final int offset, final int length)
    {
        // Counts the requested length; if the wrapped call throws, nothing is counted.
        writer.writeInt8(array, offset, length);
        updateCounter(length);
    }

    @Override
    public int write(final ByteBuffer source)
    {
        // The stream variants may transfer fewer bytes than are available, so the count is the
        // number the wrapped writer returns, not the source's remaining size.
        final int writtenBytes = writer.write(source);
        updateCounter(writtenBytes);
        return writtenBytes;
    }

    @Override
    public int write(final BinaryReader reader)
    {
        final int writtenBytes = writer.write(reader);
        updateCounter(writtenBytes);
        return writtenBytes;
    }

    @Override
    public int write(final BinaryReader reader, final int maxNumberOfBytes)
    {
        final int writtenBytes = writer.write(reader, maxNumberOfBytes);
        updateCounter(writtenBytes);
        return writtenBytes;
    }

    /**
     * Writes made straight to the returned writer bypass both counters.
     */
    @Override
    public BinaryWriter getDecoratedObject()
    {
        return writer;
    }
}
