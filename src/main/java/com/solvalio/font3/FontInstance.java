/*
 * Renders and measures text for one font program at one size, under a text encoding and font
 * settings. The constructor fixes style flags and per-em ascent and descent, then builds the
 * matrices that map glyph units to text space, and those matrices and the size feed the drawing
 * and measuring paths. Drawing goes either glyph by glyph through drawGlyphs, which scales the
 * graphics, moves it after each glyph and then restores the transform, or through the inner
 * TextLayout, which collects positioned glyph entries and paints them as one shape. Most glyph
 * lookups pass settings.isSimple() and isSymbolic() to the font program; isMappedCode uses fixed
 * flags instead.
 */
package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.desc.GlyphPath;
import com.solvalio.font.desc.TrueTypeFont;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FontInstance implements FontEngine {
	
	/**
	 * Lays out glyphs from a plain char array or from an array mixing strings and numbers; cursor
	 * and extent build up in createGlyph and are read back by measureWidth.
	 */
	protected class TextLayout extends GlyphLayoutBase {
		public TextLayout(GraphicsParams gstate, char[] str) {
			super(gstate);
			addLine(str);
		}

		public TextLayout(GraphicsParams gstate, PdfArray params) {
			super(gstate);
			
			for (int i = 0; i < params.size(); i++) {
				{
					PdfObject obj = params.get(i);
					if (obj instanceof PdfString) {
						addLine(((PdfString) obj).getChars());
					} else {
						// A number moves the cursor by its negated value, so 250 calls
						// advance(-250).
						advance(-obj.getDoubleValue());
					}
				}
			}
		}

		/**
		 * Records a GlyphEntry at the current cursor, sets extent to that glyph's far edge, then
		 * moves the cursor by the glyph advance plus character spacing, plus word spacing for
		 * whitespace; vertical mode subtracts both spacings. Example: advance 0.5, charSpacing
		 * 0.1, wordSpacing 0.2 on horizontal whitespace moves the cursor by 0.8.
		 */
		@Override
		protected GlyphEntry createGlyph(char glyphID, char charcode, String glyphname, List<GlyphEntry> glyphAccumulator, boolean isWhitespace) throws GlyphException {
			GlyphPath glyph = null;
			try {
				glyph = font.getGlyph(glyphID, settings.isSimple(), isSymbolic());
			} catch (Exception e) {
				throw new GlyphException("Exception encountered getting glyph outline from FontRender. (glyphID: " + glyphID + " charCode: " + charcode + " font: " + settings.fontName, e);
			}
			
			// Once any glyph reports hidden, done stays true for the rest of the layout.
			done = done || glyph.isHidden();

			double glyphAdvance = glyphWidth(glyph, charcode);
			
			GlyphEntry ent = new GlyphSource.GlyphEntry(charcode, glyphID, glyphname, cursor, glyphAdvance);
			glyphAccumulator.add(ent);
			
			boolean vertical = getWritingModeValue() == 1;
			
			extent = cursor + glyphAdvance;
			
			double advance = glyphAdvance + (vertical ? -fontState.charSpacing : fontState.charSpacing);
			if (isWhitespace) {
				advance += vertical ? -fontState.wordSpacing : fontState.wordSpacing;
			}

			cursor += advance;
			
			return ent;
		}

		/**
		 * Vertical SimpleFont2 text uses the descent ratio times the size's y scale; otherwise the
		 * outline width goes to per-em units through fontMatrix, through settings.getGlyphWidth,
		 * then times the size. Width 500, scale 0.001 and size 12 give 0.5, then 6 if settings
		 * return it as is.
		 */
		private double glyphWidth(GlyphPath glyph, char code) {
			if (getWritingModeValue() == 1 && settings instanceof SimpleFont2 ) {
				double desc = ((SimpleFont2) settings).getDescentRatio(code);
				return desc * sizeMatrix.getScaleY();
			} else {
				double w = glyph.getWidth() * fontMatrix.getScaleX();
				double wx = settings.getGlyphWidth(code, w);
				return wx * sizeMatrix.getScaleX();
			}
		}
		
		/**
		 * Flattens every line into one list and paints it, so measuring here also draws; the
		 * result is the final cursor.
		 */
		@Override
		public double measureWidth(ContentProcessor ps, Stroke stroke, AffineTransform tx) {
			Iterator<List<GlyphEntry>> it = lines.iterator();
			List<GlyphEntry> glyphList = new ArrayList<GlyphEntry>();
			while (it.hasNext()) {
				glyphList.addAll(it.next());
			}
			
			drawGlyphs(ps, stroke, tx, glyphList);
			
			return cursor;
		}

		private void drawGlyphs(ContentProcessor ps, Stroke stroke, AffineTransform tx, List<GlyphEntry> glyphList) {
			if (glyphList.isEmpty()) return;
			
			// Saved so the shift applied for vertical text is undone after painting.
			AffineTransform cammat = ps.graphics.getTransform();
			
			GlyphLayout layout = null;
			if (getWritingModeValue() == 0) {
				layout = new GlyphLayout(glyphList, glyphMatrix, FontInstance.this, inverseMatrix);
			} else {
				SimpleFont2 sf = (SimpleFont2) getFont();

				// Vertical text moves by minus half the default width in x and minus ascent/1000
				// in y, the same offsets getOrigin reports; the cast assumes settings is a
				// SimpleFont2.
				double vertShift = -getDefaultWidth()/2;
				double yShift = -sf.ascent / 1000.0;
				shiftPosition(ps, tx, vertShift, yShift);

				layout = new VerticalGlyphLayout(glyphList, glyphMatrix, FontInstance.this, inverseMatrix);
			}
			
			paintShape(layout, stroke, ps, tx);

			ps.graphics.setTransform(cammat);
		}
		
		@Override
		protected TextEncoding getEncoding() {
			return encoding;
		}

		@Override
		protected FontBase2 getFont() {
			return settings;
		}
		
		protected int getWritingModeValue() {
			return settings.getWritingMode();
		}
		
		@Override
		protected boolean isRotated() {
			return (getWritingModeValue() == 1);
		}

		@Override
		protected double getCharWidth(char c) {
			return FontInstance.this.getCharWidth(c);
		}
		
		/**
		 * Looks the outline up by charcode rather than glyphID and compares its per-em width with
		 * what settings hold for glyphID; a failed lookup counts as mapped.
		 */
		@Override
		protected boolean isMapped(char glyphID, char charcode) {
			GlyphPath glyph = null;
			try {
				glyph = font.getGlyph(charcode, settings.isSimple(), isSymbolic());
			} catch (Exception e) {
				if (LicenseValidator.isDebugEnabled()) {
					System.out.println("exception getting GlyphInfo");
					e.printStackTrace();
				}
				return true;
			}
			
			double glyphWidth = glyph.getWidth() * fontMatrix.getScaleX();
			
			return settings.isWidthMatch(glyphID, glyphWidth);
		}

		@Override
		public Point2D getOrigin() {
			if (isRotated()) {
				double sx = -getDefaultWidth()/2;
				FontBase2 fs = getFont();
				SimpleFont2 simFs = (SimpleFont2) fs;

				double sy = -simFs.ascent / 1000.0;
				return new Point2D.Double(sx, sy);
			}
			return new Point2D.Float();
		}
	}
	
	private FontProgram font;

	private FontBase2 settings;
	private TextEncoding encoding;
	private float fontSize;
	
	protected FontDescriptor descriptor;

	// de-scaled matrix to bring glyph outline to the unit square
	protected AffineTransform fontMatrix;
	/**
	 * Uniform scale by the font size.
	 */
	protected AffineTransform sizeMatrix;
	// convenience transform combining the other two transforms
	protected AffineTransform glyphMatrix;
	
	/**
	 * Inverse of glyphMatrix, or identity when that cannot be inverted.
	 */
	protected AffineTransform inverseMatrix;
	
	String baseName;
	int styleFlags = 0;
	
	/**
	 * Ascent and descent are stored per em and multiplied by the size on read.
	 */
	protected double ascent;
	protected double descent;

	/**
	 * Order matters: style flags first, then metrics from the bounding box, an OS/2 override, a
	 * descriptor fallback, and only then the matrices.
	 */
	@SuppressWarnings("boxing")
	public FontInstance(FontProgram baseFont, FontBase2 settings, TextEncoding encoding, float fontSize, FontDescriptor descriptor) {
		this.font = baseFont;
		this.settings = settings;
		this.encoding = encoding;
		this.fontSize = fontSize;
		
		this.baseName = baseFont.getPostScriptName();
		
		if (descriptor != null) {
			this.styleFlags = FontUtils.styleFlags(descriptor.isBold(), descriptor.isItalic());
		} else {
			//-- Without a descriptor, guess the style flags from the font name.
			
			String lowercaseName = baseFont.getFontName();
			// A name containing "Bold" or "Heavy" sets bold, and "Italic" or "Oblique" sets
			// italic.
			Boolean isBold = false;
			Boolean isItalic = false;
			
			if (lowercaseName.contains("Bold")) {
				isBold = true;
			} else if (lowercaseName.contains("Heavy")) {
				isBold = true;
			}
			
			if (lowercaseName.contains("Italic")) {
				isItalic = true;
			} else if (lowercaseName.contains("Oblique")) {
				isItalic = true;
			}
			
			this.styleFlags = FontUtils.styleFlags(isBold, isItalic);
		}

		//-- Use ascent/descent in units provided by baseFont, to be scaled later.
		this.ascent = this.font.getFontBBox().getMaxY() / this.font.getUnitsPerEm();
		this.descent = -this.font.getFontBBox().getMinY() / this.font.getUnitsPerEm();

		if (this.font instanceof TrueTypeFont) {
			TrueTypeFont tt = (TrueTypeFont) this.font;
			TrueTypeFont.Os2Metrics os2metrics = tt.getOs2Metrics();
			if (os2metrics != null) {
				//-- prefer the OS/2 metrics when the bounding box is far taller than them.
				double o2Asc = (double) os2metrics.winAscent / this.font.getUnitsPerEm();
				double o2Desc = Math.abs((double) os2metrics.winDescent / this.font.getUnitsPerEm());
				// Bounding-box ascent 2.0 and descent 1.0 (sum 3.0) against OS/2 values summing
				// 1.1 switch to OS/2, since 3.0 exceeds 2.75; an OS/2 sum of 0.1 or less is never
				// used.
				if ((o2Asc + o2Desc) > 0.1 && (this.ascent + this.descent > 2.5*(o2Asc + o2Desc))) {
					this.ascent = o2Asc;
					this.descent = o2Desc;
				}
			}
		}
		
		//-- fall back to the FontDescriptor measurements when the font gives none.
		//-- NOTE: the descent is negative. Need to invert sign.
		if (descriptor != null) {
			// Each value falls back on its own, only when it came out exactly zero.
			if (this.ascent == 0) {
				this.ascent = (double) descriptor.getAscent() / this.font.getUnitsPerEm();
			}
			if (this.descent == 0) {
				this.descent = -(double) descriptor.getDescent() / this.font.getUnitsPerEm();
			}
		}
		
		this.descriptor = descriptor;
		
		updateMatrices();
	}

	/**
	 * Uses the program's own font matrix when it has one, else 1/unitsPerEm, so 1000 units gives
	 * 0.001.
	 */
	private AffineTransform createFontMatrix() {
		if (font.getFontMatrix() != null) {
			return font.getFontMatrix();
		} else {
			double scale = 1.0 / font.getUnitsPerEm();
			return new AffineTransform(scale, 0, 0, scale, 0, 0);
		}
	}
	
	private AffineTransform createSizeMatrix() {
		float size = getSize();
		return new AffineTransform(size, 0, 0, size, 0, 0);
	}

	/**
	 * Concatenating puts fontMatrix on the input side, so glyphMatrix applies it before the size:
	 * a 500-unit width at 1000 per em and size 12 maps to 6.
	 */
	private void updateMatrices() {
		fontMatrix = createFontMatrix();
		sizeMatrix = createSizeMatrix();
		
		glyphMatrix = new AffineTransform(sizeMatrix);
		glyphMatrix.concatenate(fontMatrix);
		
		try {
			inverseMatrix = glyphMatrix.createInverse();
		} catch (NoninvertibleTransformException e) {
			//-- Fall back to identity rather than throwing.
			inverseMatrix = new AffineTransform();
		}
	}

	@Override
	public String getPostScriptName() {
		return baseName;
	}

	@Override
	public String getProgramFontName() {
		return font.getFontName();
	}
	
	@Override
	public String getFamilyName() {
		return font.getFamilyName();
	}
	
	@Override
	public int getFontFlags() {
		return styleFlags;
	}

	@Override
	public void setEncoding(TextEncoding encoding) {
		this.encoding = encoding;
	}

	/**
	 * False when the encoding cannot round-trip the string, when a mapped code has no glyph, when
	 * settings give a non-positive advance to a glyph with positive width, or on any exception; an
	 * empty mapping gives true.
	 */
	@Override
	public boolean canEncodeString(String str) {
		EncodedText encoded = encoding.fromString(str);
		double scale = getSize() / font.getUnitsPerEm();
		
		if (!encoded.isReversible()) {
			return false;
		}
		
    	char[] advances = encoded.getMapped(false);

    	for (int i = 0; i < advances.length; ++i) {
    		try {
    			if (!font.hasGlyph(advances[i], settings.isSimple(), isSymbolic())) {
    				return false;
    			}

    			GlyphPath glyph = font.getGlyph(advances[i], settings.isSimple(), isSymbolic());
    			
    			double width = glyph.getWidth() * scale;
    			double adv = settings.glyphAdvance(advances[i], width); 
    			if (adv <= 0 && (width > 0)) {
    				return false;
    			}
    		} catch (Exception e) {
    			if (LicenseValidator.isDebugEnabled()) {
    				e.printStackTrace();
    			}
				return false;
			}
    	}
    	
		return true;
	}

	@Override
	public double drawGlyphs(char[] str, ContentProcessor ps, Stroke stroke, AffineTransform initialTransform) {
		// The chars are turned back into bytes and decoded into glyph IDs (mapped) and char codes
		// (decoded) that share indices.
		byte[] codestr = PdfString.toBytes(new String(str));
		EncodedText encoded = encoding.fromBytes(codestr);

		AffineTransform initialCTM = ps.graphics.getTransform();
		
		// A copy, so the scaling and advances below leave the caller's transform alone.
		AffineTransform tx = new AffineTransform(initialTransform);
    	double scale = applyScale(ps, tx);
    	
    	double totalAdvance = 0;
    	char[] advances = encoded.getMapped(false);
    	char[] charcodes = encoded.getDecoded(false);
    	for (int i = 0; i < advances.length; ++i) {
    		try {
    			// A glyph that throws is skipped and adds no advance, while the rest still draw;
    			// stack traces print only in debug mode.
    			totalAdvance += drawGlyph(advances[i], charcodes[i], ps, stroke, tx, scale);
    		} catch (Throwable t) {
    			//-- ignore drawGlyph error.
    			if (LicenseValidator.isDebugEnabled()) {
    				t.printStackTrace();
    			}
    		}
    	}
    	
    	//-- reset transforms to what they were when we came in.
    	ps.graphics.setTransform(initialCTM);
		
		return totalAdvance;
	}

	//-- Assumes CTM and initialTransform have scale needed to evaluate font glyph outline.
	private double drawGlyph(char glyphID, char charcode, ContentProcessor ps, Stroke stroke, AffineTransform tx, double scale) throws Exception {
		GlyphPath glyph = getGlyph(glyphID);
	    
	    paintGlyph(glyph, stroke, ps, tx);
	    
    	double adv = glyphAdvance(charcode, ps, glyph, scale);
    	
    	// adv is in text space; dividing by scale gives the glyph units the graphics now use, so
    	// adv 6 at scale 0.012 moves 500 units.
    	advancePosition(ps, tx, adv / scale);
	    
	    return adv;    
	}

	private void shiftPosition(ContentProcessor ps, AffineTransform tx, double xShift, double yShift) {
		ps.graphics.translate(xShift, yShift);
		tx.translate(xShift, yShift);
	}
	
	/**
	 * Horizontal mode moves along +x and vertical mode along -y; graphics and tx move together to
	 * stay in step.
	 */
	private void advancePosition(ContentProcessor ps, AffineTransform tx, double unscaledAdv) {
		if (getWritingMode() == 0) {
			ps.graphics.translate(unscaledAdv, 0);
			tx.translate(unscaledAdv, 0);
		} else {
			tx.translate(0, -unscaledAdv);
			ps.graphics.translate(0, -unscaledAdv);
		}
	}

	/**
	 * Spacing is added as given after settings adjust the scaled width, and word spacing applies
	 * only to code 0x20.
	 */
	private double glyphAdvance(char c, ContentProcessor ps, GlyphPath glyph, double scale) {
		double adv = glyph.getWidth() * scale;
    	adv = settings.glyphAdvance(c, adv);
	    //-- Add character spacing
	    adv += ps.getGraphicsState().textState.charSpacing;
	    //-- Add word spaces
	    if (c == 0x20) {
	    	adv += ps.getGraphicsState().textState.wordSpacing;
	    }
	    
	    return adv;
	}

	GlyphPath getGlyph(char glyphID) throws Exception {
		return font.getGlyph(glyphID, settings.isSimple(), isSymbolic());
	}

	/**
	 * Scales tx and the graphics alike and returns the glyph-unit-to-text factor: size times the
	 * font matrix's x scale when there is one, else size/unitsPerEm, such as 12/1000 = 0.012.
	 */
	private double applyScale(ContentProcessor ps, AffineTransform initialTransform) {
		float size = getSize();
		double scale = size / font.getUnitsPerEm();
		if (font.getFontMatrix() != null) {
			initialTransform.scale(size, size);
			initialTransform.concatenate(font.getFontMatrix());
			ps.graphics.scale(size, size);
			ps.graphics.transform(font.getFontMatrix());
			
			scale = font.getFontMatrix().getScaleX() * size;
		} else {
			initialTransform.scale(scale, scale);
			ps.graphics.scale(scale, scale);
		}
		return scale;
	}

	/**
	 * Fill, stroke and clip run in that order, each when the text state asks for it; the stroke is
	 * swapped in only while drawing and then put back, and a null stroke skips stroking.
	 */
	private void paintGlyph(GlyphPath glyph, Stroke stroke, ContentProcessor ps, AffineTransform tx) {
		if (ps.getGraphicsState().textState.isFill()) {
			ps.fillShape(glyph.getPath(), tx);
		}
		if (ps.getGraphicsState().textState.isStroke() && stroke != null) {
			Stroke cammat = ps.graphics.getStroke();
            ps.graphics.setStroke(stroke);
            ps.drawShape(glyph.getPath());
            ps.graphics.setStroke(cammat);
		}
		if (ps.getGraphicsState().textState.isClip()) {
			ps.clip(glyph.getPath());
		}
	}
	
	/**
	 * Same steps as paintGlyph, for a whole layout shape.
	 */
	private void paintShape(Shape sh, Stroke stroke, ContentProcessor ps, AffineTransform tx) {
		if (ps.getGraphicsState().textState.isFill()) {
			ps.fillShape(sh, tx);
		}
		if (ps.getGraphicsState().textState.isStroke() && stroke != null) {
			Stroke cammat = ps.graphics.getStroke();
            ps.graphics.setStroke(stroke);
            ps.drawShape(sh);
            ps.graphics.setStroke(cammat);
		}
		if (ps.getGraphicsState().textState.isClip()) {
			ps.clip(sh);
		}
	}

	/**
	 * Advances end up per em: the size-scaled width goes through settings.glyphAdvance and is then
	 * divided by the size again.
	 */
	@Override
	public GlyphRun getGlyphPositions(char[] text, GraphicsParams gstate) {
		byte[] codestr = PdfString.toBytes(new String(text));
		EncodedText encoded = encoding.fromBytes(codestr);
		
    	char[] advances = encoded.getMapped(false);
    	char[] charcodes = encoded.getDecoded(false);
    	List<byte[]> bytes = encoded.toByteList();
    	
		float size = getSize();
		
		GlyphRun run = new GlyphRun();
    	
    	for (int i = 0; i < advances.length; ++i) {
    		try {
    			GlyphPath glyph = font.getGlyph(advances[i], settings.isSimple(), isSymbolic());
    			
    			double w = glyph.getWidth() * size / font.getUnitsPerEm();
    			double adv = settings.glyphAdvance(charcodes[i], w);
    			adv /= size;
    			
    			// withGlyph's result is assigned back; a glyph that throws is left out, so the run
    			// can hold fewer entries than there are codes.
    			run = run.withGlyph(bytes.get(i), adv, (charcodes[i] == 0x20));
    		} catch (Throwable t) {
    			//-- ignore glyph error.
    			if (LicenseValidator.isDebugEnabled()) {
    				t.printStackTrace();
    			}
    		}
    	}
		
		return run;
	}

	@Override
	public double measureGlyphs(char[] text, GraphicsParams gstate) {
		// The frc argument is passed as null, and the first offset the layout reports is returned.
		GlyphSource layout = layoutGlyphs(gstate, null, text);
		double[] d = layout.getOffsets();
		return d[0];
	}

	@Override
	public float getSize() {
		return fontSize;
	}

	@Override
	public int getWritingMode() {
		return encoding.getWritingMode();
	}

	/**
	 * Encodes the one char and asks settings about its first decoded code; no decoded code gives
	 * false.
	 */
	@Override
	public boolean canDisplay(char c) {
		EncodedText enc = encoding.fromString(new StringBuilder().append(c).toString());
		char[] chars = enc.getDecoded(true);
		if (chars != null && chars.length > 0) {
			return settings.hasGlyph(chars[0]);
		}
		
		return false;
	}

	/**
	 * Width at the current size; on failure it uses settings.getFontIndex() per thousand of the
	 * size unless that is -1, else half the size, so 600 at size 10 gives 6.
	 */
	@Override
	public double getCharWidth(char c) {
		try {
			char glyphID = encoding.mapChar(c);
			GlyphPath glyph = font.getGlyph(glyphID, settings.isSimple(), isSymbolic());
			double w = (double) (fontSize * glyph.getWidth()) / font.getUnitsPerEm();
			return settings.glyphAdvance(c, w);
		} catch (Throwable e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
			
			if (settings.getFontIndex() != -1 ) {
				return settings.getFontIndex() * getSize() / 1000D;
			}
			return fontSize / 2.0;
		}
	}

	@Override
	public AffineTransform transformPath(AffineTransform tx) {
		// Unlike applyScale, the font-matrix branch flips y by scaling with -fontSize.
		AffineTransform initialTransform = new AffineTransform(tx);

		// Look for special FontMatrix in embedded font
		if (font.getFontMatrix() != null) {
			// Scale by font size
			initialTransform.scale(fontSize, -fontSize);

			// concatenate font matrix
			initialTransform.concatenate(font.getFontMatrix());
		} else {
			// Normalize by units per em and scale by font size
			double scale = fontSize / font.getUnitsPerEm();
			initialTransform.scale(scale, scale);
		}

		return initialTransform;
	}


	public FontProgram getFontProgram() {
		return font;
	}

	@Override
	public double getLineHeight() {
		return getAscent() + getDescent();
	}

	@Override
	public double getAscent() {
		return ascent * getSize();
	}

	@Override
	public double getDescent() {
		return descent * getSize();
	}

	/**
	 * Keeps this font program and descriptor; the new settings, encoding and size run through the
	 * constructor, so metrics and matrices are rebuilt.
	 */
	@Override
	public FontEngine derive(FontBase2 settings, TextEncoding encoding, float pt) {
		return new FontInstance(font, settings, encoding, pt, descriptor);
	}
	
	/**
	 * True when an embedded encoding meets SymbolicFontSettings, or when encoding.canEncode
	 * returns true for font.isEmbedded().
	 */
	private boolean isSymbolic() {
		return (encoding.isEmbedded() && settings instanceof SymbolicFontSettings) 
				||
				encoding.canEncode(font.isEmbedded());
	}

	@Override
	public Shape getGlyphOutline(char glyphid) {
		try {
			// The code goes through the encoding first; any failure returns null.
			glyphid = encoding.mapChar(glyphid);
			
			GlyphPath glyph = font.getGlyph(glyphid, settings.isSimple(), isSymbolic());
			return glyph.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int getUnitsPerEm() {
		return font.getUnitsPerEm();
	}

	/**
	 * Per-em width with no size applied, so 500 units at 1000 per em gives 0.5; failures give 0.
	 */
	@Override
	public double getWidthByCode(int gid) {
		char glyphID = encoding.mapChar((char) gid);
		try {
			GlyphPath glyph = font.getGlyph(glyphID, settings.isSimple(), isSymbolic());
			return (double) glyph.getWidth() / font.getUnitsPerEm();
		} catch (Exception e) {
			return 0f;
		}
	}

	@Override
	public boolean isMappedCode(int ch) {
		try {
			// Asks with fixed flags, simple and not symbolic, rather than the current settings.
			return font.hasGlyph(ch, true, false);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int getCodeCount() {
		return font.getCodeCount();
	}
	
	@Override
	public int getCmapPlatformId() {
		if (font instanceof TrueTypeFont) {
			return ((TrueTypeFont) font).getCmapPlatformId();
		}
		return -1;
	}

	@Override
	public int getCmapEncodingId() {
		if (font instanceof TrueTypeFont) {
			return ((TrueTypeFont) font).getCmapEncodingId();
		}
		return -1;
	}

	@Override
	public boolean hasCodeMapping(int charcode) {
		// Unlike isMappedCode, the code is mapped through the encoding and checked with the
		// current flags.
		char glyphID = encoding.mapChar((char) charcode);
		
		try {
			return font.hasGlyph(glyphID, settings.isSimple(), isSymbolic());
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public GlyphSource layoutGlyphs(GraphicsParams gstate, FontRenderContext frc, char[] str) {
		return new TextLayout(gstate, str);
	}

	@Override
	public GlyphSource layoutCodes(GraphicsParams gstate, FontRenderContext frc, PdfArray ca) {
		return new TextLayout(gstate, ca);
	}
	
	@Override
	public boolean isVertical() {
		// Only TrueType programs can be vertical, decided by whether a vertical header is present.
		if (font instanceof TrueTypeFont) {
			return ((TrueTypeFont) font).getVerticalHeader().isPresent();
		}
		
		return false;
	}

	@Override
	public FontDescriptor getCharSet() {
		return descriptor;
	}
	
	@Override
	public boolean isCollectionFont() {
		return font.isCollectionFont();
	}
}
