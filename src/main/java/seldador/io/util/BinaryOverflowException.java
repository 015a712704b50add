/*
 * Signals a value too wide for the written type, such as writeInt16(int) given 70000, for writers
 * that check ranges.
 */
package seldador.io.util;

public class BinaryOverflowException extends BinaryException {
	private static final long serialVersionUID = -1578527429804906038L;
	
	public BinaryOverflowException() {
		super();
	}
	
	public BinaryOverflowException(String message) {
		super(message);
	}
	
	public BinaryOverflowException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BinaryOverflowException(Throwable cause) {
		super(cause);
	}
	
}
