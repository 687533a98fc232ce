/*
 * Adapts an AWT Font, a separate FontBase2 metrics object and a TextEncoding into a FontEngine
 * that measures, positions and paints PDF text. Text is first run through the encoding to get font
 * characters, decoded Unicode, paint-safe characters and a space mask. The text then becomes a
 * single AWT GlyphVector whose glyph positions are overwritten from the metrics advances, PDF
 * array offsets and character and word spacing. The inner PdfGlyphVector does this once in its
 * constructor, keeping the result in glyphData and the running advance in cursor; drawing, run
 * extraction and measurement all read that state afterwards. Writing mode 1 swaps some characters
 * for vertical forms and stacks glyphs down a column using the SimpleFont2 default width, ascent
 * and descent.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.font.embed.PlainFontEncoding;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.util.LicenseValidator;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFont implements FontEngine {

	protected Font font;
	protected boolean embolden = false;
	/**
	 * Shared by every instance and by PdfGlyphVector when no context is given: identity transform,
	 * anti-aliasing on, fractional metrics on.
	 */
	protected static final FontRenderContext renderContext;
	/**
	 * Supplies the advances that override AWT's own; glyphAdvance takes a character plus a
	 * fallback width, and the fallback passed varies by caller (AWT advance, measured span or
	 * zero).
	 */
	protected FontBase2 metrics;
	protected TextEncoding charMapper;
	/**
	 * Returned as-is by getCharSet and passed unchanged to every font made by derive.
	 */
	protected FontDescriptor encoding;

	/**
	 * Fractions of the font size, turned into absolute values by getAscent and getDescent.
	 */
	protected double ascentRatio;
	protected double descentRatio;

	static {
		renderContext = new FontRenderContext(new AffineTransform(), true, true);
	}

	String familyName;

	int style;

	/**
	 * Double is immutable, so this one boxed zero can fill every offset slot that populate
	 * creates.
	 */
	private static final Double ZERO = 0.0d;

	public BaseFont(FontBase2 metrics, Font font, float size, TextEncoding charMapper, FontDescriptor fd) {

		this.metrics = metrics;
		this.font = font.deriveFont(size);
		this.encoding = fd;
		this.charMapper = charMapper;

		familyName = font.getFamily();
		style = font.getStyle();
		
		// Measured on the font as passed in, before the size from deriveFont is applied.
		Rectangle2D maxBounds = font.getMaxCharBounds(new FontRenderContext(new AffineTransform(), true, true));
		

		// Descriptor values are in thousandths of the em, e.g. ascent 800 and descent -200 give
		// ratios 0.8 and 0.2, so a 12pt font reports 9.6 and 2.4.
		if (fd != null) {
			// get the ascent descent for FontDescriptor
			ascentRatio = fd.getAscent() / 1000.0;
			descentRatio = Math.abs(fd.getDescent()) / 1000.0;
		} else {
			// Without a descriptor the ratios come from the maximum character bounds, whose top is
			// negative above the baseline, hence the abs on minY.
			ascentRatio = Math.abs(maxBounds.getMinY());
			descentRatio = maxBounds.getMaxY();
		}
	}
	
	public BaseFont(FontBase2 metrics, Font font, float size, TextEncoding charMapper, FontDescriptor fd, boolean bEmbolden) {
		// The flag must be set after delegation because the other constructor leaves it false; it
		// later makes createVector treat characters as glyph codes.
		this (metrics, font, size, charMapper, fd);
		embolden = bEmbolden;
	}

	/**
	 * Returns the family name captured at construction, not the PostScript name.
	 */
	@Override
	public String getPostScriptName() {
		return familyName;
	}

	@Override
	public String getProgramFontName() {
		return font.getPSName();
	}

	@Override
	public String getFamilyName() {
		return font.getFontName();
	}

	@Override
	public int getFontFlags() {
		return style;
	}

	@Override
	public void setEncoding(TextEncoding charMapper) {
		this.charMapper = charMapper;
	}
	
	/**
	 * Draw String textChars on the Graphics object using PDF commands
	 */
	@Override
	public double drawGlyphs(char[] textChars, ContentProcessor o, Stroke stroke, AffineTransform textTransform) {
		// Builds a vector from the processor's current graphics parameters, paints it and returns
		// the total advance it produced.
		return new PdfGlyphVector(o.getState().params, null, textChars).measureWidth(o, stroke, textTransform);
	}

	/**
	 * Lays text out with plain AWT shaping on the paint-safe characters and then repositions it
	 * via layoutWidth; getGlyphPositions is the only caller here.
	 */
	@Deprecated
	private GlyphRun layoutGlyphs(EncodedText text, GraphicsParams params) {
		char[] textChars = text.getSafeChars(false);

		GlyphVector vector = font.createGlyphVector(renderContext, textChars);
		
		double width = layoutWidth(vector, text.getDecoded(false), params);

		return new GlyphRun(vector, width);
	}
	
	/**
	 * Horizontal span covered by all glyphs that map to one character.
	 */
	private static class CharBounds {
		double min, max;
	}
	
	/**
	 * Length must cover every char index the vector reports, otherwise the array store fails. A
	 * glyph at x 10 with advance -4 becomes min 6, max 10 after the swap.
	 */
	private CharBounds[] measureGlyphs(GlyphVector vector, int length) {
		CharBounds[] bounds = new CharBounds[length];
		
		for (int i = 0; i < vector.getNumGlyphs(); i++) {
			int charIndex = vector.getGlyphCharIndex(i);
			Point2D pos = vector.getGlyphPosition(i);
			GlyphMetrics metrics = vector.getGlyphMetrics(i);
			
			double min = pos.getX();
			double max = min + metrics.getAdvanceX();
			
			if (max < min) {
				double temp = max;
				max = min;
				min = temp;
			}

			// Several glyphs can share one character, for example a base and a mark; their spans
			// are merged into one.
			if (bounds[charIndex] == null) {
				bounds[charIndex] = new CharBounds();
				bounds[charIndex].min = min;
				bounds[charIndex].max = max;
			} else {
				if (min < bounds[charIndex].min) {
					bounds[charIndex].min = min;
				}
				if (max > bounds[charIndex].max) {
					bounds[charIndex].max = max;
				}
			}

		}
		return bounds;
	}

	/**
	 * Any glyph whose char index differs from its own index means a ligature, split or reordering,
	 * so the simple one-glyph-per-char placement cannot be used.
	 */
	private boolean hasReorderedGlyphs(GlyphVector vector) {
		for (int i = 0; i < vector.getNumGlyphs(); i++) {
			int charIndex = vector.getGlyphCharIndex(i);
			if (charIndex != i)
				return true;
		}

		return false;
	}

	/**
	 * Overridable hook that moves a glyph along x and keeps its y.
	 */
	protected void setGlyphX(double xPos, Point2D pos) {
		pos.setLocation(xPos, pos.getY());
	}

	@Deprecated
	protected double layoutWidth(GlyphVector vector, char[] textChars, GraphicsParams params) {
		// When this check passes, glyph i maps to char i, which is what the loop below relies on
		// for textChars[i].
		if (hasReorderedGlyphs(vector))
			return positionGlyphs(vector, textChars, params);

		double xPos = 0;

		for (int i = 0; i < vector.getNumGlyphs(); i++) {
			Point2D pos = vector.getGlyphPosition(i);
			setGlyphX(xPos, pos);
			vector.setGlyphPosition(i, pos);

			GlyphMetrics metrics = vector.getGlyphMetrics(i);

			// Example: advances 5 and 3, charSpacing 1, second char a space with wordSpacing 2
			// place glyphs at 0 and 6 and return 6 + 3 + 1 + 2 = 12.
			double advance = this.metrics.glyphAdvance(textChars[i], metrics.getAdvance()) + params.charSpacing;

			if (textChars[i] == ' ')
				advance += params.wordSpacing;

			xPos += advance;
		}

		return xPos;
	}
	
	/**
	 * Produces a start x per character plus one trailing entry holding the total width.
	 */
	private double[] cumulativeOffsets(char[] textChars, GraphicsParams params, CharBounds[] bounds) {
		double xPos = 0;
		double advance;

		double[] positions = new double[textChars.length + 1];

		for (int i = 0; i < textChars.length; i++) {
			// supercede the advance of the GlyphVector with the user advance
			// of the font
			double calcWidth = 0;
			
			CharBounds charBounds = bounds[i];
			if (charBounds != null) {
				calcWidth = charBounds.max - charBounds.min;
			} else {
				// A character with no glyph keeps width 0 as the fallback, so its advance comes
				// from the metrics alone plus spacing.
				LicenseValidator.rethrowIfDev(new RuntimeException("missing min/max vaules for char code"));
			}

			advance = this.metrics.glyphAdvance(textChars[i], calcWidth) + params.charSpacing;

			if (textChars[i] == ' ')
				advance += params.wordSpacing;

			positions[i] = xPos;
			xPos += advance;
		}

		positions[positions.length - 1] = xPos;

		return positions;
	}

	/**
	 * Puts each character at its cumulative offset while keeping every glyph's offset from its
	 * character's left edge, so multi-glyph characters keep their internal layout.
	 */
	private double positionGlyphs(GlyphVector vector, char[] textChars, GraphicsParams params) {
		
		CharBounds[] bounds = measureGlyphs(vector, textChars.length);
		double[] charXPos = cumulativeOffsets(textChars, params, bounds);

		for (int i = 0; i < vector.getNumGlyphs(); i++) {
			int charIndex = vector.getGlyphCharIndex(i);
			double offset = 0;

			Point2D pos = vector.getGlyphPosition(i);
			
			CharBounds glyphBounds = bounds[charIndex];
			if (glyphBounds != null) {
				offset = pos.getX() - glyphBounds.min;
			}
			
			pos.setLocation(charXPos[charIndex] + offset, pos.getY());
			vector.setGlyphPosition(i, pos);
		}

		// positions always has at least one entry, so this returns the total from
		// cumulativeOffsets.
		return charXPos.length > 0 ? charXPos[charXPos.length - 1] : 0;
	}

	@Override
	public double measureGlyphs(char[] textChars, GraphicsParams params) {
		// Total advance along the writing direction scaled by the horizontal scale, e.g. an
		// advance of 20 and a scale of 0.9 give 18.
		return new PdfGlyphVector(params, null, textChars).getTotalAdvance() * params.horizontalScale;
	}

	@Override
	public com.solvalio.pdf.layout.GlyphRun getGlyphPositions(char[] textString, GraphicsParams params) {
		// The string is round-tripped through bytes so the encoding decodes it like content stream
		// text; bytesList lines up with the decoded characters by index.
		byte[] bytes = PdfString.encode(new String(textString));
		EncodedText text = charMapper.fromBytes(bytes);
		char[] decodedChars = text.getDecoded(false);
		List<byte[]> bytesList = text.toByteList();
		float emSize = getSize();

		GlyphRun run = layoutGlyphs(text, params);
		com.solvalio.pdf.layout.GlyphRun result = new com.solvalio.pdf.layout.GlyphRun();
		
		for (int i = 0; i < run.vectors.length; i++) {
			GlyphVector vector = run.vectors[i];
			for (int j = 0, numGlyphs = vector.getNumGlyphs(); j < numGlyphs;) {
				Rectangle2D rect = vector.getGlyphLogicalBounds(j).getBounds2D();
				GlyphMetrics metrics = vector.getGlyphMetrics(j);
				int charIndex = vector.getGlyphCharIndex(j);
				// The width is replaced by the metrics advance, with the AWT advance as fallback,
				// before any further glyphs of the same character widen the box.
				double advance = this.metrics.glyphAdvance(decodedChars[charIndex], metrics.getAdvance());
				
				rect.setRect(rect.getX(), rect.getY(), advance, rect.getHeight());
				
				// glyphs that belong to the same character are merged into one entry
				for (j = j + 1; j < numGlyphs && charIndex == vector.getGlyphCharIndex(j); j++) {
					rect.add(vector.getGlyphLogicalBounds(j).getBounds2D());
				}
				
				// Width is divided by the em size so it is relative to the font size, e.g. 6 units
				// at 12pt becomes 0.5.
				result = result.withGlyph(bytesList.get(charIndex), rect.getWidth() / emSize, 
						decodedChars[charIndex] == ' ');
			}
		}
		return result;
	}

	/**
	 * Returns true if we can properly encode the string or false if not
	 */
	@Override
	public boolean canEncodeString(String text) {
		// canDisplayUpTo gives -1 only when AWT can show every character.
		if (font.canDisplayUpTo(text) != -1)
			return false;

		EncodedText encoded = charMapper.fromString(text);
		char[] decoded = encoded.getDecoded(false);

		for (int i = 0; i < decoded.length; i++) {
			// A zero or negative advance with a zero fallback means the metrics have no width for
			// this code, which is treated as not encodable.
			if (metrics.glyphAdvance(decoded[i], 0) <= 0)
				return false;
		}

		return true;
	}

	@Override
	public double getLineHeight() {
		return font.getMaxCharBounds(renderContext).getHeight();
	}

	@Override
	public double getAscent() {
		// Ratio times current size, e.g. 0.8 * 10 = 8.
		return ascentRatio * font.getSize2D();
	}

	@Override
	public double getDescent() {
		return descentRatio * font.getSize2D();
	}

	@Override
	public float getSize() {
		return font.getSize2D();
	}

	@Override
	public double getCharWidth(char c) {
		// Zero fallback makes a missing metric show as 0, and then AWT string bounds are used
		// instead.
		double w = metrics.glyphAdvance(c, 0.0f);

		if (w <= 0.0f) {
			return font.getStringBounds(Character.toString(c), renderContext).getWidth();
		}
		
		return w;
	}

	@Override
	public boolean canDisplay(char c) {
		// Maps through the encoding and tests only the first decoded character against the
		// metrics.
		char[] decoded = charMapper.fromString(c + "").getDecoded(true);
		if (decoded != null && decoded.length > 0)
			return metrics.hasGlyph(decoded[0]);
		
		return false;
	}

	@Override
	public int getWritingMode() {
		return charMapper.getWritingMode();
	}

	@Override
	public AffineTransform transformPath(AffineTransform nextTransform) {
		return nextTransform;
	}

	@Override
	public FontEngine derive(FontBase2 metrics, TextEncoding encoding, float size) {
		// Keeps the same AWT font, descriptor and embolden flag; only metrics, encoding and size
		// change.
		return new BaseFont(metrics, font, size, encoding, this.encoding, embolden);
	}

	@Override
	public double getWidthByCode(int code) {
		// Fixed answer; isMappedCode, getCodeCount and hasCodeMapping below likewise return false
		// or zero for every code.
		return 0;
	}

	@Override
	public boolean isMappedCode(int code) {
		return false;
	}

	@Override
	public int getCodeCount() {
		return 0;
	}

	@Override
	public boolean hasCodeMapping(int code) {
		return false;
	}

	@Override
	public GlyphSource layoutGlyphs(GraphicsParams params, FontRenderContext context, char[] textString) {
		return new PdfGlyphVector(params, context, textString);
	}

	@Override
	public GlyphSource layoutCodes(GraphicsParams params, FontRenderContext context, PdfArray glyphs) {
		return new PdfGlyphVector(params, context, glyphs);
	}

	@Override
	public Shape getGlyphOutline(char character) {
		
		// Builds the outline from the font characters the encoding produces for this one
		// character.
		char[] textString = charMapper.fromChars(new char[] { character }).getFontChars(font);
		GlyphVector vect = font.createGlyphVector(renderContext, textString);
		
		// Only a single-character result from SimpleFont2 metrics whose registry names
		// Adobe-Japan1 is checked for a vertical variant.
		if (textString.length == 1 && metrics instanceof SimpleFont2) {
			SimpleFont2 type0 = (SimpleFont2)metrics;
			
			if (type0.getRegistry().contains("Adobe-Japan1")) {
				
				if (VerticalForms.isVerticalVariant(character, textString[0])) {
					LineMetrics lm = font.getLineMetrics(textString[0] + "", new FontRenderContext(null, true, true));
					float origWidth = vect.getGlyphMetrics(0).getAdvance();
					float ascent = lm.getAscent(); 
					float descent = lm.getDescent(); 
					// Example: size 10 with line ascent 8 and descent 3 gives 11 > 10.5, so
					// descent becomes underline offset plus thickness and ascent fills the rest of
					// the 10 units.
					if (ascent + descent > 1.05 * type0.getSize()) {
						// if ascent + descent > 1.05 * font height then use font size as height 
						descent = lm.getUnderlineOffset() + lm.getUnderlineThickness();
						ascent = type0.getSize() - descent;
					}
					
					// Box of one em width starting at the baseline, handed to VerticalForms to
					// compute the glyph's new transform.
					Rectangle2D originalShRect = new Rectangle2D.Double(0, -ascent, 1.0f*type0.getSize(), ascent+descent);
					Shape gPath = vect.getOutline();
					AffineTransform newTransform = VerticalForms.getVerticalTransform(character, originalShRect, gPath, origWidth, ascent, descent);
					// update transform of path
					if (newTransform != null) {
						vect.setGlyphTransform(0, newTransform);
					}
				}
			} 
		}
		
		return vect.getOutline();
	}

	@Override
	public int getUnitsPerEm() {
		// Matches the thousandths used when descriptor and metrics values are divided by 1000
		// here.
		return 1000;
	}

	@Override
	public int getCmapPlatformId() {
		return -1;
	}

	@Override
	public int getCmapEncodingId() {
		return -1;
	}

	@Override
	public boolean isVertical() {
		return false;
	}

	@Override
	public FontDescriptor getCharSet() {
		return encoding;
	}
	
	@Override
	public boolean isCollectionFont() {
		return false;
	}
	
	public Font getFont() {
		return font;
	}

	/**
	 * Holds one vector and its advance; the arrays allow several but the constructor always fills
	 * exactly one.
	 */
	protected static class GlyphRun {
		public GlyphVector vectors[];
		public double advances[];
		public double advance;
		
		public GlyphRun(GlyphVector vector, double advance) {
			this.vectors = new GlyphVector[] { vector };
			this.advances = new double[] { advance };
			this.advance = advance;
		}
		
	}
	
	/**
	 * Builds its layout in the constructor; everything else reads glyphData and cursor afterwards.
	 */
	protected class PdfGlyphVector extends GlyphSource {

		protected FontRenderContext renderContext;
		protected GlyphData glyphData;
		Map<Character, Character> verticals = null;

		public PdfGlyphVector(GraphicsParams params, FontRenderContext renderContext, char[] textString) {
			super(params);
			// Falls back to the shared context of the outer font when none is supplied.
			this.renderContext = renderContext == null ? BaseFont.renderContext : renderContext;
			try {
				populateChars(textString);
			} catch (RuntimeException err) {
				// On failure the error goes to LicenseValidator.rethrowIfDev; if that returns,
				// glyphData stays null, so the vector draws nothing and reports zero glyphs.
				LicenseValidator.rethrowIfDev(err);

				LicenseValidator.debugPrint("Exception encountered trying to create PDFGlyphVector. Returning empty PDFGlyphVector.");
			}
		}
		
		private void populate (GraphicsParams params, FontRenderContext renderContext, PdfArray glyphs) {
			this.renderContext = renderContext == null ? BaseFont.renderContext : renderContext;
			
			// Plain encodings decode the string directly; others are first encoded to PDF bytes
			// and decoded from those.
			boolean skipMangle = charMapper instanceof PlainFontEncoding;
			
			StringBuilder allUnicode = new StringBuilder();
			StringBuilder allPaintUnicode = new StringBuilder();
			StringBuilder allEncoded = new StringBuilder();
			List<String> stringList = new ArrayList<>();
			boolean[] spaces = new boolean[0];
			
			// one offset slot per decoded character, filled from the numbers of the array
			ArrayList<Double> widths = new ArrayList<>();
			// Slot k adjusts the k-th decoded character; each number subtracts from the last slot.
			// Example: ["AB", 100, "C"] gives [0, 0, -100, 0], so C is shifted by -100 thousandths
			// of the font size.
			widths.add(ZERO);
			
			// One entry per array element, but only strings fill one, so trailing zeros are left
			// for toRuns to stop on.
			int[] groupLengths = new int[glyphs.size()];
			
			int groupCount = 0;
			
			for (int idx = 0; idx < glyphs.size(); idx++) {
				{
					PdfObject o = glyphs.get(idx);
					if (o instanceof PdfString){
						PdfString s = (PdfString)o;
						char[] textString = s.getChars();
						String str = new String(textString);
						EncodedText encText = null;
						if (skipMangle) {
							encText = charMapper.fromString(str);
						} else {
							byte[] bBounds = PdfString.encode(str);
							encText = charMapper.fromBytes(bBounds);
						}
						
						textString = encText.getFontChars(font);
						allEncoded.append(mapVertical(textString));
						
						char[] decoded = encText.getDecoded(false);
						allUnicode.append(decoded);
						allPaintUnicode.append(encText.getSafeChars(false));
						
						stringList.addAll(encText.toStringList());
						
						// Masks are concatenated so indexes match the combined decoded text.
						boolean[] newSpaces = encText.getSpaceMask();
						boolean[] oldSpaces = spaces;
						spaces = new boolean[oldSpaces.length + newSpaces.length];
						System.arraycopy(oldSpaces, 0, spaces, 0, oldSpaces.length);
						System.arraycopy(newSpaces,0, spaces, oldSpaces.length, newSpaces.length);
						
						// Counted in font characters, the same units as the glyph vector's char
						// indexes.
						groupLengths[groupCount++] = textString.length;
						
						for (int i = 0; i < decoded.length; i++) {
							widths.add(ZERO);
						}
					
					} else {
						// PDF Numbers indicate placement, inherit previous offset
						widths.set(widths.size() - 1, widths.get(widths.size() - 1) - o.getDoubleValue());
					}
				}
			}
			
			char [] allPaint = new char[allPaintUnicode.length()];
			allPaintUnicode.getChars(0, allPaint.length, allPaint, 0);
			
			char[] allMangles = new char[allEncoded.length()];
			allEncoded.getChars(0, allMangles.length, allMangles, 0);

			char[] allRaw = new char[allUnicode.length()];
			allUnicode.getChars(0, allRaw.length, allRaw, 0);

			
			// All strings become one glyph vector; the number offsets survive only through widths.
			build(allPaint, allMangles, allRaw, widths, groupLengths, stringList, spaces);

		}

		public PdfGlyphVector(GraphicsParams params, FontRenderContext renderContext, PdfArray glyphs) {
			super(params);
			try {
				populate(params, renderContext, glyphs);
			} catch (RuntimeException err) {
				LicenseValidator.rethrowIfDev(err);

				LicenseValidator.debugPrint("Exception encountered trying to create PDFGlyphVector. Returning empty PDFGlyphVector.");
			}

		}
		
		@Override
		protected FontMetrics2 createLayout() {
			// Writing mode 1 wraps the run layout so its metrics are rotated.
			if (BaseFont.this.getWritingMode() == 1) {
				return new RotatedFontMetrics(new RunLayout(glyphData.toRuns())); 
			} else {
				return new RunLayout(glyphData.toRuns());
			}
		}

		
		private void build(char [] safePaintChars, char [] allFontUnicode, char [] unicodeChars, ArrayList<Double> widths, int[] groupLengths, List<String> stringList, boolean [] spaceMask) {
			// Shapes the combined font characters and places them with the array offsets.
			GlyphVector vect = createVector(renderContext, allFontUnicode);
			addVector(vect, unicodeChars, safePaintChars, 0, widths, groupLengths, stringList, spaceMask, allFontUnicode);
		}
		
		private void populateChars(char[] textString) {
			boolean skipMangle = charMapper instanceof PlainFontEncoding;
			EncodedText encText = null;
			
			String str = new String(textString);
			
			if (skipMangle) {
				encText = charMapper.fromString(str);
			} else {
				byte[] bBounds = PdfString.encode(str);
				encText = charMapper.fromBytes(bBounds);
			}
			textString = encText.getFontChars(font);
			List<String> stringList = encText.toStringList();
			
			char[] safePaintChars = encText.getSafeChars(false);
		
			textString = mapVertical(textString);

			char[] unicodeChars = encText.getDecoded(false);
			
			boolean[] spaces = encText.getSpaceMask();
			int [] groupLengths = new int [] {textString.length};
		
			GlyphVector vect = createVector(renderContext, textString);
			addVector(vect, unicodeChars, safePaintChars, 0, null, groupLengths, stringList, spaces, textString);
		}
		
		protected GlyphVector createVector (FontRenderContext renderContext, char[] textString) {
			// With embolden set, each character value is passed to the int[] overload, so AWT
			// treats it as a glyph code, not a character.
			if (embolden) {
				int serializedChars[] = new int [textString.length];
				for (int c = 0; c < serializedChars.length; c++) {
					serializedChars[c] = textString[c];
				}
					
				return font.createGlyphVector(renderContext, serializedChars);
			}
			else
				return font.createGlyphVector(renderContext, textString);
		}

		private void addVector(GlyphVector vector, char[] rawText, char[] safePaintText, int flags, List<Double> letterSpacing, int[] groupLengths, List<String> stringList, boolean [] spaceMask,
				char[] fontDisplay) {
			
			// Records the cursor before placement so the bounds of this vector start where it
			// begins.
			double diff = cursor;
			glyphData = new GlyphData(vector, cursor, safePaintText, rawText, groupLengths, stringList);
			placeGlyphs(vector, rawText, flags, letterSpacing, safePaintText, spaceMask, fontDisplay);

			Rectangle2D pathBounds = boundsOf(vector, diff);
			if (bounds.isEmpty()) {
				bounds = pathBounds;
			} else {
				bounds.add(pathBounds);
			}
		}
		
		private char[] mapVertical (char[] textString) {
			// handle vertical mode flipping 		
			if (!isRotated()) {
				// Horizontal text is returned as the same array, untouched.
				return textString;
			}
			
			// Built once per vector on first rotated use.
			if (verticals == null) {
				verticals = new HashMap<Character, Character>();
				
				// Horizontal Chars -> vertical forms
				verticals.put( '\uFF0C', '\uFE10');
				verticals.put( '\u3001', '\uFE11');
				verticals.put( '\u3002', '\uFE12');
				verticals.put( '\uFF1A', '\uFE13');
				verticals.put( '\uFF1B', '\uFE14');
				verticals.put( '\uFF01', '\uFE15');
				verticals.put( '\uFF1F', '\uFE16');
				verticals.put( '\u3016', '\uFE17');
				verticals.put( '\u3017', '\uFE18');
				verticals.put( '\u2026', '\uFE19');
				verticals.put( '\u2025', '\uFE30');
				verticals.put( '\u2014', '\uFE31');
				verticals.put( '\u2013', '\uFE32');
				verticals.put( '\uFF3F', '\uFE33');
				verticals.put( '\uFE4F', '\uFE34');
				verticals.put( '\uFF08', '\uFE35');
				verticals.put( '\uFF09', '\uFE36');
				verticals.put( '\uFF5B', '\uFE37');
				verticals.put( '\uFF5D', '\uFE38');
				verticals.put( '\u3014', '\uFE39');
				verticals.put( '\u3015', '\uFE3A');
				verticals.put( '\u3010', '\uFE3B');
				verticals.put( '\u3011', '\uFE3C');
				verticals.put( '\u300A', '\uFE3D');
				verticals.put( '\u300B', '\uFE3E');
				verticals.put( '\u3008', '\uFE3F');
				verticals.put( '\u3009', '\uFE40');
				verticals.put( '\u2329', '\uFE3F');
				verticals.put( '\u232A', '\uFE40');
				verticals.put( '\u300C', '\uFE41');
				verticals.put( '\u300D', '\uFE42');
				verticals.put( '\u300E', '\uFE43');
				verticals.put( '\u300F', '\uFE44');
				verticals.put( '\uFF3B', '\uFE47');
				verticals.put( '\uFF3D', '\uFE48');
			}
			
			// Now map characters based on which ones we support
			char[] verticalChars = new char[textString.length];
			
			for (int i = 0; i < textString.length; i++) {
				Character c = textString[i];
				// A character is replaced only when it has a mapped form and the font can display
				// that form.
				if (verticals.containsKey(c)) {
					char verticalChar = verticals.get(c);
					// only use this char if we have the glyph for it
					if (font.canDisplay(verticalChar)) {
						verticalChars[i] = verticalChar;
					} else
						verticalChars[i] = textString[i];
				} else
					verticalChars[i] = textString[i];
			}
			
			return verticalChars;
		}
		
		
		@Override
		public Rectangle2D getBounds() {
			// override bounds calc to allow proper calc for
			// horizontal mode text
			if (BaseFont.this.getWritingMode() == 0) {
				// The box spans 0 to extent in x, with height from the metrics ascent and descent
				// rather than from the glyph outlines.
				double ascent = BaseFont.this.metrics.getAscent();
				double descent = BaseFont.this.metrics.getDescent();
				return new Rectangle2D.Double(0, -descent, extent, ascent + descent);
			}

			return super.getBounds();
		}

		private Rectangle2D boundsOf(GlyphVector vector, double diff) {
			// Horizontal bounds keep the visual x range shifted by the start cursor, with the
			// vertical extent taken from the metrics.
			Rectangle2D pathBounds = vector.getVisualBounds();

			if (BaseFont.this.getWritingMode() == 0) {
				double ascent = BaseFont.this.metrics.getAscent();
				double descent = BaseFont.this.metrics.getDescent();
				pathBounds.setRect(diff + pathBounds.getMinX(), -descent, pathBounds.getWidth(), ascent + descent);
			} else {
				if (vector.getNumGlyphs() > 0) {
					// Vertical text unions logical bounds of every glyph; an empty vector keeps
					// the visual bounds.
					pathBounds = vector.getGlyphLogicalBounds(0).getBounds2D();
					for (int c = 1; c < vector.getNumGlyphs(); c++) {
						Rectangle2D logicalBounds = vector.getGlyphLogicalBounds(c).getBounds2D();

						pathBounds.add(logicalBounds);
					}
				}

				// mirror the y axis, width taken from the default glyph width
				pathBounds.setRect(pathBounds.getX(), -pathBounds.getMaxY(), ((SimpleFont2) BaseFont.this.metrics).defaultWidth / 1000.0
						* BaseFont.this.getSize(), pathBounds.getHeight());

			}
			return pathBounds;
		}


		/**
		 * Positions each glyph along the writing direction using the font
		 * advances, the offsets from the PDF array and the character and word
		 * spacing. Vertical fonts place their glyphs from the default width,
		 * descent and ascent of the font.
		 */
		private void placeGlyphs(GlyphVector vector, char[] textString, int flags, List<Double> letterSpacing, char [] unicode, boolean [] spaceMask, char [] allRaw) {
		    
			// Vertical placement requires SimpleFont2 metrics; otherwise the text is laid out
			// horizontally even in vertical writing mode.
			boolean isVert = isRotated();
			GlyphMetrics metrics = null;

			double lsb = 0;
			double advanceY = 0;
			double diffY = 0; 
			
			if (isVert && BaseFont.this.metrics instanceof SimpleFont2) {
				SimpleFont2 fm = (SimpleFont2)BaseFont.this.metrics;
				// Example with default width 1000, ascent 880, descent -120 at size 12: lsb is -6,
				// advanceY 1.44 and diffY 10.56.
				lsb =  -fm.defaultWidth / 2000.0 * BaseFont.this.getSize();
				advanceY = -fm.descent / 1000.0 * BaseFont.this.getSize();
				diffY = fm.ascent / 1000.0 * BaseFont.this.getSize();  // push the first line down once
			} else {
				// handle horizontal font mode for an embedded font in vertical format
				isVert = false;
			}
			
			if ((flags & GlyphVector.FLAG_HAS_TRANSFORMS) == 0) {

				double autoAdv = 0;
				double advance = 0;
				
				double lastX = autoAdv;
				
				int lastCharIndex = -1;

				for (int i = 0; i < vector.getNumGlyphs(); i++) {
					int charIndex = vector.getGlyphCharIndex(i);

					// Array offsets are applied once per character, not per glyph.
					if (letterSpacing != null && charIndex != lastCharIndex) {

						// increase left edge per glyph based on pdf units
						Double adv = letterSpacing.get(charIndex);
						// Converts thousandths of the em to user units, e.g. -100 at size 12 gives
						// -1.2.
						double fontAdj = 0.001 * this.getFont().getSize() ;
						adv = adv * fontAdj;

						// Sign is flipped in rotated mode so offsets move along the column in the
						// same sense.
						if (isRotated()) {
							adv = -adv;
						}
						
						autoAdv += adv;
					}

					Point2D pos = vector.getGlyphPosition(i);
					
					Point2D p1 = new Point2D.Double(pos.getX(), pos.getY());
					// Vertical glyphs share one x centred by lsb and step down in y; horizontal
					// glyphs keep their y and take the running x.
					if (isVert) {
						p1.setLocation(lsb, autoAdv + diffY);
					} else {
						p1.setLocation(autoAdv, p1.getY());
					}
					vector.setGlyphPosition(i, p1);

					// Per-character transforms are tried only when the decoded, paint-safe and
					// font character arrays have equal lengths, since all three are indexed by the
					// same char index.
					if (unicode.length == allRaw.length && allRaw.length == textString.length) {
						AffineTransform afTrans = verticalTransform(textString[charIndex], unicode[charIndex], allRaw[charIndex], vector, i);
						if (afTrans != null) {
							vector.setGlyphTransform(i, afTrans);
						}
					}
					
					// Later glyphs of the same character share its position and add no advance.
					if (charIndex != lastCharIndex) {
						if (isVert) {
							advance =  advanceY;
						} else {
							metrics = vector.getGlyphMetrics(i);
							// With outlines the metrics value stands alone; otherwise the AWT
							// advance is the fallback.
							advance = BaseFont.this.metrics.glyphAdvance(textString[charIndex], 
									BaseFont.this.metrics.hasOutlines() ? 0 : metrics.getAdvance());
						}
		
						// Extent stops at the end of the glyph, before trailing spacing, e.g. two
						// 5-unit chars with charSpacing 1 give lastX 11 while autoAdv reaches 12.
						lastX = autoAdv + advance;
		
						// Vertical spacing is subtracted, matching the flipped offsets above.
						advance += (isVert) ? -fontState.charSpacing : fontState.charSpacing;
		
						// spaceMask marks the characters that count as word spaces
						if ( spaceMask[charIndex]) {
							advance += (isVert) ? -fontState.wordSpacing : fontState.wordSpacing;
						}
		
						// The spaceMask lookup requires the mask to be as long as the decoded
						// text.
						autoAdv += advance;
					}

					lastCharIndex = charIndex;
			}

				// extent and cursor continue from earlier vectors, so several calls would lay out
				// end to end.
				extent = this.cursor + lastX;
				this.cursor += autoAdv;

			} else {
				// With transforms present, the vector's logical width is the whole advance.
				cursor += vector.getLogicalBounds().getWidth();
				extent = cursor;
			}
		}
		
		private AffineTransform verticalTransform (char uni, char aliasUni, char glyphID, GlyphVector vector, int gIdx){
			// Only SimpleFont2 metrics in the Adobe-Japan1 registry get per-glyph vertical
			// transforms; otherwise null leaves the glyph untouched.
			if (getFont() instanceof SimpleFont2 && ((SimpleFont2) getFont()).getRegistry().contains("Adobe-Japan1")) {
				
				if (VerticalForms.isVerticalVariant(uni, glyphID)) {
					float origWidth = vector.getGlyphMetrics(gIdx).getAdvance();
					
					LineMetrics lm = font.getLineMetrics(aliasUni + "", new FontRenderContext(null, true, true));
					float ascent = lm.getAscent(); 
					float descent = lm.getDescent(); 
					// Same tall-metrics rule as getGlyphOutline: past 1.05 times the size, the
					// height is capped at the font size.
					if (ascent + descent > 1.05 * BaseFont.this.getSize()) {
						// if ascent + descent > 1.05 * font height then use font size as height 
						descent = lm.getUnderlineOffset() + lm.getUnderlineThickness();
						ascent = BaseFont.this.getSize() - descent;
					}
					
					Point2D pos = vector.getGlyphPosition(gIdx);
					
					// Box starts at the glyph's current position, so the transform is computed
					// after placement.
					Rectangle2D originalShRect = new Rectangle2D.Double(pos.getX(), pos.getY()-ascent, 1.0f*BaseFont.this.getSize(), ascent+descent);
					Shape gPath = vector.getGlyphOutline(gIdx);
					return VerticalForms.getVerticalTransform(uni, originalShRect, gPath, origWidth, ascent, descent);
				}
			} 
			return null;
		}

		public int getNumGlyphs() {
			if (glyphData == null || glyphData.vector == null)
				return 0;
			
			return glyphData.vector.getNumGlyphs();
		}

		@Override
		public double getHeight() {
			// Space width, or the metrics scale when the space measures zero.
			double width = BaseFont.this.getCharWidth(' ');
			if (width == 0)
				width = BaseFont.this.metrics.getScale();
			
			return width;
		}

		@Override
		public double[] getOffsets() {
			// Cursor is the total advance; rotated text advances down, hence the negative y.
			if (isRotated()) {
				return new double [] { 0, -cursor };
			}
			else {
				return new double [] { cursor, 0 } ;
			}
		}

		@Override
		protected FontBase2 getFont() {
			return BaseFont.this.metrics;
		}

		@Override
		public double measureWidth(ContentProcessor o, Stroke stroke, AffineTransform textTransform) {
			// Flips y for drawing, and the pop must follow so the processor's transform stack
			// stays balanced.
			o.pushScale(1, -1);

			drawWith(o, stroke);

			o.popTransform();

			return cursor;
		}

		public void drawWith(ContentProcessor o, Stroke stroke) {
			if (glyphData == null)
				return; 		// something went wrong
				
			// Moves to where this vector's layout started before painting.
			applyOffset(o, glyphData.offset);
			drawGlyphVector(glyphData.vector, o, stroke);
		}

		private void applyOffset(ContentProcessor o, double offset) {
			if (BaseFont.this.getWritingMode() == 0) {
				o.graphics.translate(offset, 0);
			} else {
				o.graphics.translate(0, offset);
			}
		}

		private void drawGlyphVector(GlyphVector vector, ContentProcessor o, Stroke stroke) {
			// Fill, stroke and clip are independent, so one call can fill, stroke and clip the
			// same glyphs.
			if (o.getState().params.isFill())
				o.fillGlyphs(vector, 0, 0);

			if (o.getState().params.isStroke()) {
				Stroke oldStroke = o.graphics.getStroke();
				// Swaps the given stroke in and restores the previous one afterwards.
				o.graphics.setStroke(stroke);
				o.drawShape(vector.getOutline());
				o.graphics.setStroke(oldStroke);
			}

			if (o.getState().params.isClip())
				o.clip(vector.getOutline());
		}

		public double getTotalAdvance() {
			return cursor;
		}

		@Override
		protected boolean isRotated() {
			if (BaseFont.this.getWritingMode() == 1)
				return true;

			return false;
		}

		@Override
		public boolean isRightToLeft() {
			if (glyphData != null) {
				// For each paint-safe character, compares the summed metrics advances with the AWT
				// string width; any gap over 0.1 returns false.
				String org = new String(glyphData.safeChars);
				for (int i = 0; i < org.length(); i++) {
					String subStr = org.substring(i, i+1);
					EncodedText encText = charMapper.fromString(subStr);
					char[] n = encText.getDecoded(true);			
					if (n != null) {
						double embW = 0; 
						for (int e = 0; e < n.length; e++) {
							embW += BaseFont.this.metrics.glyphAdvance(n[e], 0);
						}
						double stringW = font.getStringBounds(subStr, BaseFont.renderContext).getWidth();
						
						if (Math.abs(embW - stringW) > 0.1) 
							return false;
					}
				}
			}
			
			// Also true when glyphData is null.
			return true;
		}

		@Override
		public List<List<GlyphEntry>> getRuns() {
			return glyphData.toRuns();
		}

		@Override
		public Point2D getOrigin() {
			// In vertical placement the first glyph sits at lsb and the pushed-down first line, so
			// that is the origin.
			if (isRotated() && glyphData.vector.getNumGlyphs() > 0)
				return glyphData.vector.getGlyphPosition(0);
			
			return new Point2D.Float();
		}
		
		/**
		 * Snapshot of one laid-out vector with the texts and group lengths that toRuns needs.
		 */
		protected class GlyphData {

			GlyphVector vector;
			double offset;
			char[] safeChars;
			char[] decodedChars;
			int[] runLengths;
			private List<String> strings;

			GlyphData(GlyphVector vector, double offset, char[] safeChars, char[] decodedChars, int[] groupLengths, List<String> stringList) {
				super();
				this.vector = vector;
				this.offset = offset;
				this.safeChars = safeChars;
				this.decodedChars = decodedChars;
				this.runLengths = groupLengths;
				this.strings = stringList;
			}

			/**
			 * Splits glyphs into one run per group. runLengths {3, 2} gives a run for char indexes
			 * 0 to 2 and one for 3 to 4, ending at the first zero length.
			 */
			public List<List<GlyphEntry>> toRuns() {
		        
		        List<List<GlyphEntry>> runs = new ArrayList<List<GlyphEntry>>();
		        
		        int groupIndex = 0;
		        int groupEnd = 0;
		        int glyphIndex = 0;

		        // Read before the loop, so the vector is expected to hold at least one glyph.
		        int charIndex = vector.getGlyphCharIndex(glyphIndex);
		        
		    	while (groupIndex < runLengths.length && runLengths[groupIndex] > 0) {
		    		List<GlyphEntry> run = new ArrayList<GlyphEntry>();
		    		
		    		int lastCharIndex = -1;
		            Rectangle2D bounds = null;
		    		int charAdvIndex = BaseFont.this.getWritingMode() == 1 ? 1 : 0;
		    		
		    		// groupEnd is the exclusive char index end of this group.
		    		groupEnd += runLengths[groupIndex++];
		    		
		    		while (charIndex < groupEnd && glyphIndex < vector.getNumGlyphs()) {
		    		
		    			// get logical bounds here ...
		    			Rectangle2D glyphBounds = vector.getGlyphLogicalBounds(glyphIndex++).getBounds2D();
		    			
		    			// don't use the x from logical bounds b/c that might be bounded by the font
		    			// and return garbage numbers if the glyph isn't vertically well-formed
		    			glyphBounds.setFrame(vector.getGlyphPosition(glyphIndex-1).getX(), glyphBounds.getY(), glyphBounds.getWidth(), glyphBounds.getHeight());
		    		
		    			// Glyphs of the same character widen one box, so each character yields a
		    			// single entry.
		    			if (charIndex == lastCharIndex)
		                    bounds.add(glyphBounds);
		                else {
		                    if (bounds != null) {
		                    	// Start is taken along the writing axis, y for mode 1 and x
		                    	// otherwise, then shifted by the vector's starting offset.
		                    	double adv = (charAdvIndex == 1) ? bounds.getMinY() : bounds.getMinX();
		                    	
		                    	// add offset
		                    	adv += offset;
		                    	
		                    	double width = (charAdvIndex == 1) ? bounds.getHeight() : bounds.getWidth();
		                    	// Decoded chars, safe chars and strings are indexed by the same
		                    	// char index as the vector.
		                    	run.add(new GlyphEntry(decodedChars[lastCharIndex], safeChars[lastCharIndex], strings.get(lastCharIndex), adv, width));
		                    }
		                    
		                    bounds = glyphBounds;
		                    lastCharIndex = charIndex;
		                }
		    			
		    			
		    			// check for my end bounds, here we cap off the glyphRun with the current bounds
		    			if (glyphIndex < vector.getNumGlyphs()) {
		    				// The next glyph's char index decides whether the inner loop continues
		    				// in this group or moves to the next one.
		    				charIndex = vector.getGlyphCharIndex(glyphIndex);
		    			} else {
		    				break;
		    			}
		    		}
		    		
		    		 // Flushes the last character, which the inner loop never emits.
		    		 if (bounds != null) {
		    			double adv = (charAdvIndex == 1) ? bounds.getMinY() : bounds.getMinX();
		            	
		            	// add offset
		            	adv += offset;
		            	
		    			double width = (charAdvIndex == 1) ? bounds.getHeight() : bounds.getWidth();
		    			run.add(new GlyphEntry(decodedChars[lastCharIndex], safeChars[lastCharIndex], strings.get(lastCharIndex), adv, width));
		                    }	
		    		runs.add(run);
		    	}
		    	
		    	return runs;
		    }
		}
	}
}
