/*
 * Unchecked wrapper for failed channel writes, also thrown by the channel writer after twenty
 * zero-byte transfers in a row.
 */
package seldador.io.util;

import java.io.IOException;

public class BinaryIOException extends BinaryException {
	private static final long serialVersionUID = -360478819304775745L;
	
	public BinaryIOException() {
		super();
	}
	
	public BinaryIOException(String message) {
		super(message);
	}
	
	public BinaryIOException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BinaryIOException(IOException cause) {
		super(cause);
	}
	
}
