/*
 * Forwards every BinaryReader call unchanged to the reader given at construction, so a subclass
 * changes behaviour by overriding just the methods it cares about. Each method forwards on its own
 * and none calls another, so overriding readInt8() still leaves readUInt8(),
 * readInt8(byte[],int,int) and readTo() reading the wrapped reader directly.
 */
package seldador.io.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Delegate methods to the specified {@link BinaryReader}. Allows to override
 * methods to modify the behavior of the reader.
 */
public class BinaryReaderDelegate implements BinaryReader, Decorated<BinaryReader> {

    /**
     * Shared with subclasses so overrides can read from the wrapped reader directly; final, so the
     * target never changes after construction.
     */
    protected final BinaryReader reader;

    public BinaryReaderDelegate(final BinaryReader reader) {
        this.reader = reader;
    }

    @Override
    public void seek(final Seek origin, final long bytes) {
        reader.seek(origin, bytes);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public long size() {
        return reader.size();
    }

    @Override
    public ByteOrder byteOrder() {
        return reader.byteOrder();
    }

    @Override
    public boolean isOpen() {
        return reader.isOpen();
    }

    @Override
    public long position() {
        return reader.position();
    }

    @Override
    public boolean isEndOfData() {
        return reader.isEndOfData();
    }

    @Override
    public byte readInt8() {
        return reader.readInt8();
    }

    @Override
    public int readUInt8() {
        return reader.readUInt8();
    }

    @Override
    public short readInt16() {
        return reader.readInt16();
    }

    @Override
    public int readUInt16() {
        return reader.readUInt16();
    }

    @Override
    public int readInt24() {
        return reader.readInt24();
    }

    @Override
    public int readUInt24() {
        return reader.readUInt24();
    }

    @Override
    public int readInt32() {
        return reader.readInt32();
    }

    @Override
    public long readUInt32() {
        return reader.readUInt32();
    }

    @Override
    public long readInt64() {
        return reader.readInt64();
    }

    @Override
    public float readFloat16() {
        return reader.readFloat16();
    }

    @Override
    public float readFloat32() {
        return reader.readFloat32();
    }

    @Override
    public double readFloat64() {
        return reader.readFloat64();
    }

    @Override
    public void readInt8(final byte[] dst, final int offset, final int length) {
        reader.readInt8(dst, offset, length);
    }

    @Override
    public int readTo(final ByteBuffer destination) {
        return reader.readTo(destination);
    }

    @Override
    public BinaryReader getDecoratedObject() {
        return reader;
    }

}
