/*
 * Rejects images whose Filter names JPXDecode, using CompressionCheck's matching.
 */
package com.solvalio.tb.k.pdfx;

public class JpxCompression extends CompressionCheck {
	public JpxCompression() {
		super("JPXDecode");
	}
}
