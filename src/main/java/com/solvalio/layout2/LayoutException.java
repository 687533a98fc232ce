/*
 * Layout error extending OfficeException, built from a message and optionally an underlying cause.
 */
package com.solvalio.layout2;

import com.solvalio.office.OfficeException;

public class LayoutException extends OfficeException {

	private static final long serialVersion = 1L;

	public LayoutException(String message) {
		super(message);
	}

	public LayoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
