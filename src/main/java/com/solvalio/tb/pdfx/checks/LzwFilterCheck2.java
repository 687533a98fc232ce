package com.solvalio.tb.pdfx.checks;

/**
 * Ensures that no LZW filter is used in PDF/X files.
 */
public class LzwFilterCheck2 extends CompressionCheck {

	/**
	 * Create a new LZW decode filter checker.
	 */
	public LzwFilterCheck2() {
		// Passes the filter name that CompressionCheck looks for.
		super("LZWDecode");
	}
}
