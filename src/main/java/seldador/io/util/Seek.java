package seldador.io.util;

/**
 * Reference point from which a seek distance is measured.
 */
public enum Seek {
	/**
	 * The offset is relative to the beginn of the stream.
	 */
	BEGIN,
	
	/**
	 * The offset is relative to current read/write position.
	 */
	CURRENT;
}
