/*
 * Office exception carrying a message and an optional cause, raised when text measuring or drawing
 * fails.
 */
package com.solvalio.ib.layout;

import com.solvalio.office.OfficeException;

public class DrawException extends OfficeException {
	private static final long serialVersionUID = 1L;

	public DrawException(String message, Throwable cause) {
		super(message, cause);
	}

	public DrawException(String message) {
		super(message);
	}
}
