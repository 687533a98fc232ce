/*
 * Rejects images whose Filter names JBIG2Decode, using CompressionCheck's matching.
 */
package com.solvalio.tb.k.pdfx;

public class JBIG2Compression extends CompressionCheck {
	public JBIG2Compression() {
		super("JBIG2Decode");
	}
}
