package seldador.io.util;

/**
 * Unchecked base of every failure reported by the readers and writers; thrown directly for a seek
 * out of range.
 */
public class BinaryException extends RuntimeException {
	private static final long serialVersionUID = 2460473591364950373L;
	
	public BinaryException() {
		super();
	}
	
	public BinaryException(String message) {
		super(message);
	}
	
	public BinaryException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BinaryException(Throwable cause) {
		super(cause);
	}
	
}
