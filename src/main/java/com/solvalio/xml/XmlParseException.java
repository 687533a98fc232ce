package com.solvalio.xml;

import java.io.IOException;

/**
 * Thrown when XML text cannot be read.
 */
public class XmlParseException extends IOException {
	public XmlParseException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace is reported too.
	 */
	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
