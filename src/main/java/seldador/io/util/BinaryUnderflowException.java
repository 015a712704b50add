/*
 * Thrown by BinaryReaderView when a read needs more bytes than the view has left: position 48,
 * size 50, readInt32 needs 52.
 */
package seldador.io.util;

public class BinaryUnderflowException extends BinaryException {
	private static final long serialVersionUID = -1578527429804906038L;
	
	public BinaryUnderflowException() {
		super();
	}
	
	public BinaryUnderflowException(String message) {
		super(message);
	}
	
	public BinaryUnderflowException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BinaryUnderflowException(Throwable cause) {
		super(cause);
	}
	
}
