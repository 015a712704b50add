package seldador.io.util;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Read the binary data from a specified source
 * 
 * <p>
 * All methods are throwing a {@link BinaryException} in case of IO issues. The type of exception determines the root
 * cause.
 * </p>
 * 
 * <p>
 * It is possible to extend {@link BinaryReaderDelegate} to modify the content read from the source.
 * </p>
 */
public interface BinaryReader extends Closeable {
	
	/**
	 * Seek the reader according to specified reference point and offset.
	 * 
	 * @param origin reference point
	 * @param bytes offset in bytes. A positive value moves the position forward (right). A negative value moves the
	 *            position to the left.
	 */
	public void seek(Seek origin, long bytes);
	
	/**
	 * Determines the size of this binary, which can be absolute size in case of {@link BinaryReader} implementations or
	 * relative size in case of views like {@link BinaryReaderView}. <br/>
	 * A value of -1 indicates that the size could not be determined and the method {@link #isEndOfData()} needs to be
	 * used.
	 * 
	 * @return size of this binary or -1 if the size is unknown or irrelevant.
	 */
	public long size();
	
	/**
	 * The byte order of the reader. The byte order is initialized according to its source and might differ from the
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
	 * Current position of the reader in byte according to the beginning of the source
	 */
	public long position();
	
	/**
	 * Determines whether the end of the binary has been reached
	 * 
	 * @return {@code true} indicates that no further data request can be met, {@code false} otherwise
	 */
	public boolean isEndOfData();
	
	/**
	 * Reads a single signed byte at the current position
	 * 
	 * @return signed byte
	 */
	public byte readInt8();
	
	/**
	 * Reads a single unsigned byte at the current position
	 * 
	 * @return unsigned byte
	 */
	public int readUInt8();
	
	/**
	 * Reads a signed short at the current position.
	 * 
	 * @return signed short
	 */
	public short readInt16();
	
	/**
	 * Reads a unsigned short at the current position.
	 * 
	 * @return unsigned short represented as signed int
	 */
	public int readUInt16();
	
	/**
	 * Reads a signed 24bit number at the current position.
	 * 
	 * @return signed 24bit value encoded as int
	 * @see ByteBufferUtil#getInt24(ByteBuffer)
	 */
	public int readInt24();
	
	/**
	 * Reads a unsigned 24bit number at the current position.
	 * 
	 * @return unsigned 24bit value represented as signed int
	 * @see ByteBufferUtil#getUInt24(ByteBuffer)
	 */
	public int readUInt24();
	
	/**
	 * Reads a signed int at the current position.
	 * 
	 * @return signed int
	 */
	public int readInt32();
	
	/**
	 * Reads a unsigned int at the current position.
	 * 
	 * @return unsigned int represented as signed long
	 */
	public long readUInt32();
	
	/**
	 * Reads a long at the current position.
	 * 
	 * @return long value. unsigned long values greater 2^63 overflows and therefore not expose the intended higher
	 *         range of unsigned long.
	 */
	public long readInt64();
	
	/**
	 * Reads a single precision float with a half precision (16bit)
	 * 
	 * @return half precision aka binary16 float value
	 * @see ByteBuffer#getFloat()
	 * @see ByteBufferUtil#getFloat16(ByteBuffer)
	 */
	// CHECKSTYLE.OFF: MagicNumber
	public float readFloat16();
	
	/**
	 * Reads a single precision float
	 * 
	 * @return single precision aka binary32 float value
	 * @see ByteBuffer#getFloat()
	 * @see ByteBufferUtil#getFloat32(ByteBuffer)
	 */
	public float readFloat32();
	
	/**
	 * Reads a double precision float
	 * 
	 * @return double precision aka binary64 float value
	 * @see ByteBuffer#getDouble()
	 * @see ByteBufferUtil#getFloat64(ByteBuffer)
	 */
	// CHECKSTYLE.ON: MagicNumber
	public double readFloat64();
	
	/**
	 * Reads data of the specified length to the specified array.
	 * 
	 * @param dst destination
	 * @param offset offset in the array
	 * @param length number of bytes
	 * @throws IndexOutOfBoundsException if offset is smaller than 0, length is smaller than 0, the sum of two is
	 *             greater than the array length
	 */
	public void readInt8(byte[] dst, int offset, int length);
	
	/**
	 * Reads the specified data length and writes to the destination buffer, returns the number of bytes read. The
	 * signature is similar to {@link java.nio.channels.ReadableByteChannel#read(ByteBuffer)}
	 * 
	 * @param destination buffer to write to, has at least one byte {@link ByteBuffer#remaining()}
	 * @return number of bytes read
	 */
	public int readTo(ByteBuffer destination);
	
}
