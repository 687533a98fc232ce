package com.solvalio.office;

/**
 * Exception for errors while reading, laying out or rendering an Office
 * (Word, Excel, PowerPoint) document.
 */
public class OfficeException extends Exception {

	private static final long serialVersionUID = 1L;

	public OfficeException() {
		super();
	}

	/**
	 * Creates a new exception with the specified message
	 * @param message The message associated with the exception
	 */
	public OfficeException(String message) {
		super(message);
	}

	public OfficeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is then the cause's toString, or null when the cause is null, as with
	 * Exception(Throwable).
	 */
	public OfficeException(Throwable cause) {
		super(cause);
	}
}
