/*
 * Signals use of a writer or reader whose target is closed or released; the channel writer also
 * wraps ClosedChannelException in it.
 */
package seldador.io.util;

public class BinaryClosedException extends BinaryException {
	private static final long serialVersionUID = -360478819304775745L;
	
	public BinaryClosedException() {
		super();
	}
	
	public BinaryClosedException(String message) {
		super(message);
	}
	
	public BinaryClosedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public BinaryClosedException(Throwable cause) {
		super(cause);
	}
	
}
