/*
 * Declares the compression check for the LZW filter by passing its name to the superclass.
 */
package com.solvalio.tb.pdfx.checks;

public class LzwFilterCheck extends CompressionCheck {

	public LzwFilterCheck() {
		super("LZW"); //$NON-NLS-1$
	}
}
