package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;

import java.io.InputStream;

/**
 * Rewrites a font file read from a stream.
 */
public interface FontRewriter {
	/**
	 * Shared rewriter; it fails only on first use, not at class load, when qsfntly is absent.
	 */
	public static final FontRewriter defaultRewriter = new QsfntlyFontRewriter();

	/**
	 * Rewrites a font file.
	 * 
	 * @param fontStream an InputStream to the font file
	 * @param startGlyph used by {@link QsfntlyFontRewriter} for example
	 * @param endGlyph used by {@link QsfntlyFontRewriter} for example
	 * @return the rewritten font file
	 * @throws PDFException if the font cannot be rewritten
	 */
	public byte[] rewriteFont(InputStream fontStream, int startGlyph, int endGlyph) throws PDFException;
}
