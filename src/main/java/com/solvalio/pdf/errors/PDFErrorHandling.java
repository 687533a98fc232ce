package com.solvalio.pdf.errors;

/**
 * How errors met while reading documents are handled: by default damaged content
 * is skipped (with a placeholder where needed) instead of ending the operation with
 * an exception, and dynamic XFA forms are read as far as possible.
 */
public class PDFErrorHandling {
	/**
	 * Volatile so that a change made on one thread is seen on others. The system property
	 * solvalio.throwParseException=true sets the default at startup, and the setter changes it for
	 * every document in the JVM.
	 */
	private static volatile boolean throwParseException = Boolean.getBoolean("solvalio.throwParseException");
	private static volatile boolean throwXFADynamicException = false;

	private PDFErrorHandling() {
	}

	/** True when errors in page content end the operation with an exception. */
	public static boolean isThrowParseException() {
		return throwParseException;
	}

	public static void setThrowParseException(boolean value) {
		throwParseException = value;
	}

	/** True when a dynamic XFA form, which cannot be shown as is, raises an exception. */
	public static boolean isThrowXFADynamicException() {
		return throwXFADynamicException;
	}

	public static void setThrowXFADynamicException(boolean value) {
		throwXFADynamicException = value;
	}
}
