/*
 * Signals an operation the underlying source cannot perform; BinaryWriter names position() and
 * size() as calls that may throw it.
 */
package seldador.io.util;

public class BinaryOperationUnsupportedException extends BinaryException {
	private static final long serialVersionUID = -360478819304775745L;
	
	public BinaryOperationUnsupportedException() {
		super();
	}
	
	public BinaryOperationUnsupportedException(String message) {
		super(message);
	}
	
	public BinaryOperationUnsupportedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BinaryOperationUnsupportedException(Throwable cause) {
		super(cause);
	}
	
}
