package seldador.io.util;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Write the binary data to a specified source
 * 
 * <p>
 * All methods are throwing a {@link BinaryException} in case of failure of IO issues. The type of exception determines
 * the root cause.
 * </p>
 * 
 * <p>
 * Methods whose parameter type is wider than the written type may throw a {@link BinaryOverflowException} if the
 * value exceeds the written range and if the implementation supports this kind of checking.
 * </p>
 */
public interface BinaryWriter extends Closeable {
	
	/**
	 * Seek the writer according to specified reference point and offset. In contrast to {@link BinaryReader#seek(Seek,
	 * long)} seeking a new position to the left (negative value) might overwrite data beyond this new position, which
	 * depends on the implementation and target.
	 * 
	 * @see BinaryReader#seek(Seek, long)
	 */
	public void seek(Seek origin, long bytes);
	
	/**
	 * Writes the buffered data to the source.
	 */
	public void flush();
	
	/**
	 * The byte order of the writer. The byte order is initialized according to its source and might differ from the
	 * platform.
	 */
	public ByteOrder byteOrder();
	
	/**
	 * Indicates if source is open, otherwise {@link BinaryClosedException} will be thrown for the majority of
	 * operations.
	 * 
	 * @return {@code true} if open, {@code false} otherwise.
	 */
	public boolean isOpen();
	
	/**
	 * Current position of the writer according to the beginning of the source.
	 * 
	 * <p>Might not be supported by sources. An {@link BinaryOperationUnsupportedException} might be thrown or the returned byte count might be misleading. An implementation might even respond to this method with a stored byte counter, rather than the position.</p>
	 * @see BinaryReader#position()
	 */
	public long position();
	
	/**
	 * Number of bytes written to the source.
	 * 
	 * <p>Might not be supported by sources. An {@link BinaryOperationUnsupportedException} might be thrown or the returned byte count might be misleading. An implementation might even respond to this method with a stored byte counter, rather than the size of the source.</p>
	 * @see BinaryReader#size()
	 */
	public long size();
	
	/**
	 * Writes a single semantic signed byte. Just the most right signed byte is written to the source.
	 * 
	 * @param value signed byte
	 */
	public void writeInt8(byte value);
	
	/**
	 * Writes a single semantic unsigned byte. An {@link BinaryOverflowException} may be thrown if the value exceeds the
	 * unsigned range and if the implementation supports this kind of checking. Just the most right unsigned byte is
	 * written to the source.
	 * 
	 * @param value unsigned byte
	 */
	public void writeInt8(short value);
	
	/**
	 * Writes a single semantic unsigned byte. An {@link BinaryOverflowException} may be thrown if the value exceeds the
	 * unsigned range and if the implementation supports this kind of checking. Just the most right unsigned byte is
	 * written to the source.
	 * 
	 * @param value unsigned byte
	 */
	public void writeInt8(int value);
	
	/**
	 * Writes a single semantic unsigned byte. An {@link BinaryOverflowException} may be thrown if the value exceeds the
	 * unsigned range and if the implementation supports this kind of checking. Just the most right unsigned byte is
	 * written to the source.
	 * 
	 * @param value unsigned byte
	 */
	public void writeInt8(long value);
	
	/**
	 * Writes a signed short to the source.
	 * 
	 * @param value signed short
	 */
	public void writeInt16(byte value);
	
	/**
	 * Writes a signed short to the source.
	 * 
	 * @param value signed short
	 */
	public void writeInt16(short value);
	
	/**
	 * Writes a signed short to the source. An {@link BinaryOverflowException} may be thrown if the value exceeds the
	 * short range and if the implementation supports this kind of checking.
	 * 
	 * @param value signed short
	 */
	public void writeInt16(int value);
	
	/**
	 * Writes a signed short to the source. An {@link BinaryOverflowException} may be thrown if the value exceeds the
	 * short range and if the implementation supports this kind of checking.
	 * 
	 * @param value signed short
	 */
	public void writeInt16(long value);
	
	/**
	 * Writes a signed 24 bit integer to the source.
	 * 
	 * @param value signed 24bit integer
	 * @see ByteBufferUtil#setInt24(ByteBuffer, int)
	 */
	public void writeInt24(byte value);
	
	/**
	 * Writes a signed 24 bit integer to the source.
	 * 
	 * @param value signed 24bit integer
	 * @see ByteBufferUtil#setInt24(ByteBuffer, int)
	 */
	public void writeInt24(short value);
	
	/**
	 * Writes a signed 24 bit integer to the source.
	 * 
	 * @param value signed 24bit integer
	 * @see ByteBufferUtil#setInt24(ByteBuffer, int)
	 */
	public void writeInt24(int value);
	
	/**
	 * Writes a signed 24 bit integer to the source. An {@link BinaryOverflowException} may be thrown if the value is
	 * greater than the 24 bit range and if the implementation supports this kind of checking.
	 * 
	 * @param value signed 24bit integer
	 * @see ByteBufferUtil#setInt24(ByteBuffer, int)
	 */
	public void writeInt24(long value);
	
	/**
	 * Writes a signed integer to the source.
	 * 
	 * @param value signed 32bit integer
	 */
	public void writeInt32(byte value);
	
	/**
	 * Writes a signed integer to the source.
	 * 
	 * @param value signed 32bit integer
	 */
	public void writeInt32(short value);
	
	/**
	 * Writes a signed integer to the source.
	 * 
	 * @param value signed 32bit integer
	 */
	public void writeInt32(int value);
	
	/**
	 * Writes a signed integer to the source. An {@link BinaryOverflowException} may be thrown if the value exceeds the
	 * 32 bit range and if the implementation supports this kind of checking.
	 * 
	 * @param value signed 32bit integer
	 */
	public void writeInt32(long value);
	
	/**
	 * Writes a signed long to the source.
	 * 
	 * @param value signed long value
	 */
	public void writeInt64(byte value);
	
	/**
	 * Writes a signed long to the source.
	 * 
	 * @param value signed long value
	 */
	public void writeInt64(short value);
	
	/**
	 * Writes a signed long to the source.
	 * 
	 * @param value signed long value
	 */
	public void writeInt64(int value);
	
	/**
	 * Writes a signed long to the source.
	 * 
	 * @param value signed long value
	 */
	public void writeInt64(long value);
	
	/**
	 * Writes a half precision float (16bit) number to the underlying source using the default byte order of this
	 * writer.
	 * 
	 * @param value half precision float
	 * @see ByteBuffer#putFloat(float)
	 * @see ByteBufferUtil#setFloat16(ByteBuffer, float)
	 */
	// CHECKSTYLE.OFF: MagicNumber
	public void writeFloat16(float value);
	
	/**
	 * Writes a single precision float (32bit) number to the underlying source using the default byte order of this
	 * writer.
	 * 
	 * @param value single precision float
	 * @see ByteBuffer#putFloat(float)
	 * @see ByteBufferUtil#setFloat32(ByteBuffer, float)
	 */
	public void writeFloat32(float value);
	
	/**
	 * Writes a double precision float (64bit) number to the underlying source using the default byte order of this
	 * writer.
	 * 
	 * @param value double precision float
	 * @see ByteBuffer#putDouble(double)
	 * @see ByteBufferUtil#setFloat64(ByteBuffer, double)
	 */
	public void writeFloat64(float value);
	
	/**
	 * Writes a half precision float (16bit) number to the underlying source using the default byte order of this
	 * writer.
	 * 
	 * @param value half precision float
	 * @see ByteBuffer#putFloat(float)
	 * @see ByteBufferUtil#setFloat16(ByteBuffer, float)
	 */
	public void writeFloat16(double value);
	
	/**
	 * Writes a single precision float (32bit) number to the underlying source using the default byte order of this
	 * writer.
	 * 
	 * @param value single precision float
	 * @see ByteBuffer#putFloat(float)
	 * @see ByteBufferUtil#setFloat32(ByteBuffer, float)
	 */
	public void writeFloat32(double value);
	
	/**
	 * Writes a double precision float (64bit) number to the underlying source using the default byte order of this
	 * writer.
	 * 
	 * @param value double precision float
	 * @see ByteBuffer#putDouble(double)
	 * @see ByteBufferUtil#setFloat64(ByteBuffer, double)
	 */
	// CHECKSTYLE.ON: MagicNumber
	public void writeFloat64(double value);
	
	/**
	 * Writes data of the specified length from the specified array.
	 * 
	 * @param array source of the data
	 * @param offset offset in the array
	 * @param length number of bytes
	 * @throws IndexOutOfBoundsException if offset is smaller than 0, length is smaller than 0, the sum of two is
	 *             greater than the array length
	 */
	public void writeInt8(byte[] array, int offset, int length);
	
	/**
	 * Writes the specified source buffer as-is to the source. The return value specifies the number of bytes written.
	 * 
	 * @param source buffer to write, has at least one byte {@link ByteBuffer#remaining()}
	 * @return number of bytes written
	 */
	public int write(ByteBuffer source);
	
	/**
	 * Writes all remaining data of the specified reader to this writer
	 * 
	 * @return number of bytes written
	 */
	public int write(BinaryReader reader);
	
	/**
	 * Writes all remaining data of the specified reader to this writer. A maximum number of allowed bytes needs to be
	 * specified to end the read of the external binary
	 * 
	 * @param reader binary to read from
	 * @param maxNumberOfBytes maximum number of bytes allowed to write. This value needs to be greater than 0
	 * @return number of bytes written
	 */
	public int write(BinaryReader reader, int maxNumberOfBytes);
	
}
