package com.solvalio.font3;

import com.solvalio.font.embed.EncodedText;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * Base for a PDF font that keeps its name, encoding and dictionary reference and hands almost all
 * metrics and drawing to a FontEngine, so most methods fail if no engine has been set.
 */
public abstract class FontBase2 {

	protected String fontName;

	/**
	 * Stays -1 until a caller sets an index through setFontIndex or the subclass constructor.
	 */
	protected int fontIndex = -1;

	public static final int RENDER_MODE = 1;

	protected PdfReference fontDict;

	protected TextEncoding encoding;

	protected FontEngine engine;

	private boolean embedded;

	private boolean symbolic;

	private boolean derived;

	/**
	 * Matches a subset tag of exactly six capital letters followed by a plus sign, e.g.
	 * "ABCDEF+Arial"; the whole name must match, so "abcdef+Arial" does not.
	 */
	private static final String SUBSET_PATTERN = "[A-Z]{6}[+].*"; //$NON-NLS-1$

	protected FontBase2(String fontName, FontEngine engine, TextEncoding encoding, PdfReference fontDict) {
		this.engine = engine;
		this.encoding = encoding;
		this.fontName = fontName;
		this.fontDict = fontDict;
	}

	public String getFontName() {
		return fontName;
	}

	/***
	 * Return the engine's PostScript name if there is an engine, else the
	 * font name.
	 */
	public String getDisplayName() {
		if (engine != null)
			return engine.getPostScriptName();

		return fontName;
	}

	public int getCapHeight() {
		// Returns the engine's font flags rather than a measured cap height, and 0 when no engine
		// is set.
		return engine != null ? engine.getFontFlags() : 0;
	}

	public void setEngine(FontEngine engine) {
		this.engine = engine;
	}

	public FontEngine getEngine() {
		return engine;
	}

	public TextEncoding getEncoding() {
		return encoding;
	}

	public void setEncoding(TextEncoding encoding) {
		this.encoding = encoding;
		// Pushes the encoding to the engine as well so both stay in step; throws if no engine is
		// set yet.
		engine.setEncoding(encoding);
	}

	public abstract FontBase2 deriveFont(float size);

	/**
	 * Return the advance width of the specified glyph
	 */
	protected abstract double glyphAdvance(char c, double ratio);

	/**
	 * Return true if this font has glyph outlines available for rendering
	 */
	protected abstract boolean hasOutlines();

	/**
	 * Return true if the font program can render the specified character
	 */
	protected abstract boolean hasGlyph(char c);

	/**
	 * Return the scale used to calculate the font matrix for drawing glyphs on
	 * the page
	 */
	public abstract double getScale();

	protected abstract boolean isWidthMatch(char c, double ratio);

	protected abstract double getGlyphWidth(char c, double size);

	/**
	 * Return true if this is a simple font with single-byte character codes
	 */
	public abstract boolean isSimple();

	public EncodedText decodeBytes(byte[] data) {
		return encoding.fromBytes(data);
	}

	public EncodedText decodeString(String text) {
		return encoding.fromString(text);
	}

	public EncodedText decodeChars(char[] chars) {
		return encoding.fromChars(chars);
	}

	public void setFontIndex(int fontIndex) {
		this.fontIndex = fontIndex;
	}

	public float getSize() {
		return engine.getSize();
	}

	public double drawGlyphs(char[] text, ContentProcessor contentProcessor, Stroke stroke, AffineTransform textMatrix) {
		return engine.drawGlyphs(text, contentProcessor, stroke, textMatrix);
	}

	public double measureGlyphs(char[] text, GraphicsParams p) {
		return engine.measureGlyphs(text, p);
	}

	public double getCharWidth(char c) {
		return engine.getCharWidth(c);
	}

	/** The cmap platform id of the font program, -1 when the engine has none (system fonts). */
	public int getUnitsPerEm() {
		return engine.getCmapPlatformId();
	}

	/**
	 * The default horizontal advance of the font: the advance of the space character, for the
	 * glyphs that give none of their own.
	 */
	public double getDefaultAdvance() {
		return getCharWidth(' ');
	}

	/**
	 * True when the glyph outlines come in Java 2D orientation (y pointing down), as from the
	 * system font engine; font programs give outlines with y pointing up.
	 */
	public boolean isYAxisInverted() {
		return engine instanceof BaseFont;
	}

	public double getLineHeight() {
		return engine.getLineHeight();
	}

	/**
	 * 0 or 1 where 1 = vertical writing
	 */
	public int getWritingMode() {
		return engine.getWritingMode();
	}

	public Shape getGlyphOutline(char c) {
		return engine.getGlyphOutline(c);
	}

	public int getEngineUnitsPerEm() {
		return engine.getUnitsPerEm();
	}

	public GlyphRun layoutGlyphs(char[] text, GraphicsParams p) {

		return engine.getGlyphPositions(text, p);
	}

	/**
	 * Return true if we have an embedded font program. In conjunction with the
	 * subtype, this will let us know if we have a TrueType font.
	 */
	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean b) {
		embedded = b;
	}

	public byte[] encodeString(String text, boolean spaceChar) {
		return encoding.encodeLenient(text, spaceChar);
	}

	public boolean canEncode(String text) {
		return engine.canEncodeString(text);
	}

	public boolean isVerticalText() {
		return false;
	}

	public PdfReference getFontDict() {
		return fontDict;
	}

	public void setFontDict(PdfReference pdfRef) {
		fontDict = pdfRef;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	public boolean isTrueTypeEngine() {
		// An engine built on BaseFont counts as TrueType here, whatever the PDF subtype says.
		return engine instanceof BaseFont;
	}

	public double getAscent() {
		return engine.getAscent();
	}

	public double getDescent() {
		return engine.getDescent();
	}

	public boolean isEncodable(byte[] data) {
		EncodedText et = encoding.fromBytes(data);
		// The bytes count as encodable only when decoding them can be turned back into the same
		// bytes.
		return et.isReversible();
	}

	/**
	 * Create a layout using character glyph indices, and calculate 
	 * the actual width
	 */
	public GlyphSource getGlyphLayout(GraphicsParams p, FontRenderContext fc,
			char[] text) {
		return engine.layoutGlyphs(p, fc, text);
	}
	
	public GlyphSource getGlyphLayoutForCodes(GraphicsParams p, FontRenderContext fc,
			PdfArray codes) {
		return engine.layoutCodes(p, fc, codes);
	}

	/**
	 * Get an offset indicating the location of the start of the baseline. This
	 * default case assumes left edge of line and line height to place the
	 * baseline at the bottom of the bounds.
	 * 
	 * @return baseline coordinates (x, y)
	 */
	public double[] getBaselineOffset() {
		// With the origin at the left edge, one line height up puts the baseline at the bottom of
		// the bounds.
		return new double[] { 0, -getLineHeight() };
	}

	/**
	 * Return true if this is a subset font.
	 */
	public boolean isSubsetFont() {

		// Any failure while reading the dictionaries, such as a wrong cast or a missing descendant
		// array, reports the font as not a subset.
		try {

			PdfDictionary fontDictionary = (PdfDictionary) fontDict.resolve();

			// Check the base font to see if its name begins with "ABCDEE+", in
			// which
			// case it is a subset of the base font.

			PdfObject baseFontObj = fontDictionary.getResolved("BaseFont"); //$NON-NLS-1$
			// The BaseFont tag is checked first; the descriptor check is reached only when it is
			// absent or untagged.
			if (baseFontObj != null && baseFontObj.getText().matches(SUBSET_PATTERN))
				return true;

			// If not, then check the name in FontDescriptor to see if it
			// matches, in which it is also a subset font
			PdfDictionary descriptor = null;

			PdfObject subtype = fontDictionary.getResolved("Subtype");
			// An empty default lets a font with no Subtype fall through to the simple-font path
			// below.
			String subtypeStr = "";
			if (subtype != null)
				subtypeStr = fontDictionary.getResolved("Subtype").getText();

			if (subtypeStr.equals("Type0")) {

				// Descendant font
				PdfArray descendantFonts = (PdfArray) fontDictionary.getResolved("DescendantFonts");

				// Only the first descendant font is read.
				PdfDictionary descendantFont = (PdfDictionary) descendantFonts.get(0);

				PdfObject descendantFontNameObj = descendantFont.getResolved("FontName");

				if (descendantFontNameObj != null && descendantFontNameObj.getText().matches(SUBSET_PATTERN))
					return true;

				PdfObject descendantDescObj = descendantFont.getResolved("FontDescriptor");

				if (descendantDescObj instanceof PdfDictionary) {
					descriptor = (PdfDictionary) descendantDescObj;
				} else if (descendantDescObj instanceof PdfReference) {
					descriptor = (PdfDictionary) ((PdfReference) descendantDescObj).resolve();
				}

			} else {

				PdfObject descObj = fontDictionary.getResolved("FontDescriptor");
				if (descObj instanceof PdfDictionary) {
					descriptor = (PdfDictionary) descObj;
				} else if (descObj instanceof PdfReference) {
					descriptor = (PdfDictionary) ((PdfReference) descObj).resolve();
				}

			}

			// With no descriptor, or one given neither inline nor by reference, the font is
			// treated as not a subset.
			if (descriptor == null)
				return false;

			PdfObject fontNameObj = descriptor.getResolved("FontName"); //$NON-NLS-1$
			if (fontNameObj != null && fontNameObj.getText().matches(SUBSET_PATTERN))
				return true;

		} catch (Exception ex) {
			return false;
		}

		return false;
	}

	/**
	 * Marks a font made from another one by deriveFont, sharing that font's glyph data.
	 */
	public void setDerived(boolean b) {
		derived = b;
	}

	public boolean isDerived() {
		return derived;
	}

	public void setSymbolic(boolean b) {
		symbolic = b;
	}

	public boolean isSymbolic() {
		return symbolic;
	}

	public boolean canDisplay(char c) {
		return engine.canDisplay(c);
	}

	public String getProgramFontName() {
		return engine.getProgramFontName();
	}

	public String getFamilyName() {
		return engine.getFamilyName();
	}

	public boolean isCollectionFont() {
		return engine.isCollectionFont();
	}


	/*
	 * The same values under the names other classes use.
	 */

	public String getName() {
		return getFontName();
	}

	public String getFamily() {
		return getFamilyName();
	}

	/** The reference of the font dictionary; the same as getFontDict. */
	public PdfReference getReference() {
		return getFontDict();
	}

	public double[] getBaselineOffsetArray() {
		return getBaselineOffset();
	}

	/**
	 * Style of the font as flags, 1 for bold and 2 for italic, read from the font name (Bold,
	 * Black or Heavy; Italic or Oblique).
	 */
	public int getStyleFlags() {
		String n = getFontName();
		if (n == null) {
			return 0;
		}
		String l = n.toLowerCase();
		int flags = 0;
		if (l.contains("bold") || l.contains("black") || l.contains("heavy")) {
			flags |= 1;
		}
		if (l.contains("italic") || l.contains("oblique")) {
			flags |= 2;
		}
		return flags;
	}
}
