package seldador.io.util;

import java.io.Closeable;

/**
 * Provides a set of methods to read single bits or a group of bits from a
 * binary data source.
 * 
 */
public interface BitReader extends Closeable
{
    /**
     * @return The number of bits that position points to.
     */
    public long getPosition();

    /**
     * @return The total remaining amount of bits.
     */
    public long getRemainingBits();

    /**
     * @return {@code true} if and only if position points beyond the last valid
     *         bit location; {@code false} otherwise.
     */
    public boolean isEndOfData();

    /**
     * Performs a single read/shift operation of at most 32 bits.
     * 
     * @param bitCount
     *            Number of bits to read. Needs to be in range [1,32].
     * @return The data in the rightmost bits. All other bits are set to zero.
     */
    public int readBits(int bitCount);

    /**
     * Performs a single read/shift operation of at most 64 bits.
     * 
     * @param bitCount
     *            Number of bits to read. Needs to be in range [1,64].
     * @return The data in the rightmost bits. All other bits are set to zero.
     */
    public long readBitsLong(int bitCount);
}
