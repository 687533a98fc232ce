/*
 * Represents a PDF Type 3 font, whose glyphs are small content streams rather than outlines. The
 * constructor reads the font matrix and bounding box, decodes the encoding, and records each glyph
 * procedure's operators into a 256-slot table indexed by character code. It then derives ascent,
 * descent and line height from the bbox mapped through the font matrix. Drawing replays a glyph's
 * operators on a copied content processor under the font matrix scaled by the font size, while
 * measuring and layout read the width from the glyph's Type3GlyphOperator and pass it through the
 * inherited width adjustment. Derived fonts share the glyph table, names, resources and
 * dictionary, and buildGlyphs writes the recorded operators back into the dictionary's CharProcs
 * streams.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.OperationRecorder;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.pdf.content.operator.Type3GlyphOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.util.LicenseValidator;

import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class Type3Font extends FontBase {
	
	/**
	 * The contents of each glyph in the font
	 */
	private ArrayList<List<ContentOperator>> glyphContents = new ArrayList<List<ContentOperator>>(256);
	
	/**
	 * The distinct name for each glyph in the font
	 */
	private String[] glyphNames = new String[256];
	
	/**
	 * Maps glyph space to text space at size 1; drawing, measuring and the metrics all combine it
	 * with size.
	 */
	private AffineTransform fontMatrix;
	
	/**
	 * The bounding box of the font
	 */
	private Rectangle2D fontBBox;
	
	/**
	 * The resources used when evaluating the glyph procedures
	 */
	private PageResources resources;
	/**
	 * These three hold the height, top and negated bottom of fontBBox after mapping through
	 * fontMatrix, so the metric getters only multiply them by size; for example, a bbox from -200
	 * to 800 under a 0.001 matrix gives 1.0, 0.8 and 0.2.
	 */
	private double boundsHeight;
	private double maxY;
	private double descent;
	/**
	 * The only glyph-related value a derived font changes; the glyph operator lists are always
	 * replayed at size 1 and scaled here.
	 */
	private float size;
    /**
     * Kept so buildGlyphs can find the CharProcs streams to overwrite.
     */
    private PdfDictionary fontDict;

	/**
	 * Throws if the Encoding entry is missing or is neither a dictionary nor a name, because
	 * loadGlyphs rejects it; FontMatrix must be an array of at least six numbers.
	 */
	public Type3Font(PdfDictionary fpFontDict, String fname, TextEncoding encoding, float size,
			PageResourceManager resMgr, PageResources pageResources, FontResources id) throws PDFException {
		super(fname, encoding, fpFontDict.getReference(), id);
        fontDict = fpFontDict;

        this.size = size;
		
		// get the font matrix
		PdfArray fontMatrixArray = (PdfArray)fpFontDict.getResolved("fontmatrix");
		fontMatrix = new AffineTransform(StringUtil.toDouble(fontMatrixArray.get(0)), 
				StringUtil.toDouble(fontMatrixArray.get(1)),
				StringUtil.toDouble(fontMatrixArray.get(2)), StringUtil.toDouble(fontMatrixArray.get(3)), 
				StringUtil.toDouble(fontMatrixArray.get(4)),
				StringUtil.toDouble(fontMatrixArray.get(5)));

		// A missing, non-array or degenerate FontBBox is not an error; bComputeBBox below makes
		// loadGlyphs union the per-glyph bounds instead.
		PdfObject bboxObj = fpFontDict.getResolved("fontbbox");
		if ( bboxObj instanceof PdfArray) {
			this.fontBBox = PdfConversions.toRectangle((PdfArray)bboxObj);
		}
		
		boolean bComputeBBox = false;
		if (fontBBox == null || fontBBox.getWidth() == 0 || fontBBox.getHeight() == 0) {
			bComputeBBox = true;
		}
		
		// Pre-sizing to 256 null slots lets loadGlyphs call set(code, ...) for any code and leaves
		// null for codes without a procedure.
		for ( int i=0; i<256; i++ ) {
			this.glyphContents.add(null);
		}
		
		// Must run before the bbox is transformed below, since it may replace fontBBox with the
		// computed one.
		this.loadGlyphs(fpFontDict, resMgr, pageResources, bComputeBBox);
		
		// Transforming the whole rectangle rather than its corners' y values keeps the metrics
		// right for matrices that flip or shear glyph space.
		Rectangle2D fb = fontMatrix.createTransformedShape(fontBBox).getBounds2D();
		
		boundsHeight = fb.getHeight();
		maxY = fb.getMaxY();
		// Negated so that a box reaching below the baseline yields a positive descent.
		descent = -fb.getMinY(); 
	}
	
	/**
	 * Create a new font sharing the glyphs of the given font, with the given size
	 */
	private Type3Font(Type3Font basePDFFont, FontResources id, float size) {
		// The encoding is cloned, but the glyph table, names, resources and dictionary below are
		// shared by reference, so writing glyphs back through either font affects both.
		super(basePDFFont.getFontName(), basePDFFont.encoding.clone(), basePDFFont.getReference(), id);
		
		this.glyphContents = basePDFFont.glyphContents;
		this.fontMatrix = basePDFFont.fontMatrix;
		this.fontBBox = basePDFFont.fontBBox;
		this.resources = basePDFFont.resources;
		this.fontDict = basePDFFont.fontDict;
		this.glyphNames = basePDFFont.glyphNames;
		
		boundsHeight = basePDFFont.boundsHeight;
		maxY = basePDFFont.maxY;
		descent = basePDFFont.descent;
		this.size = size;
		
		setDerived(true);
	}
	
	@Override
	public FontBase2 deriveFont(float fontSize) {
		// Builds fresh width resources from the current firstChar, widths and fontIndex, so later
		// setWidths calls on this font do not reach the derived one.
		FontResources id = new FontResources(firstChar, widths, fontIndex);
		return new Type3Font(this, id, fontSize);
	}

	@Override
	public double drawGlyphs(char[] text, ContentProcessor cp, Stroke oldStroke, AffineTransform oldTx) {
		
		// make a copy of the content processor for our use
		cp = cp.copy(true);
		
		// save the current transform so it can be restored afterwards
		AffineTransform oldImageTx = cp.graphics.getTransform();
		
		// now transform to where the type3 font needs to be
        cp.graphics.transform(fontMatrix);
        // Glyph operators now run in glyph space at size 1, scaled by both the font matrix and the
        // font size.
        cp.graphics.scale(size, size);
        
        // Accumulated in glyph-space units and converted to text space only on return.
        double totalWidth = 0;
        
        // Origin of the current glyph; it is advanced after each glyph and reinstated so that any
        // transform a glyph procedure leaves behind does not carry into the next glyph.
        AffineTransform glyphImageTx = cp.graphics.getTransform();
        
        // Converts text-space spacing into glyph units and back; for example, a 0.001 matrix at
        // size 12 gives 0.012.
        double effectiveFontSize = fontMatrix.getScaleX() * size;
        
        // for each glyph, process the commands
        for ( int i=0; i<text.length; i++ ) {
        	double glyphWidth = 0;
	        char nGlyph = text[i];
	        
	        List<ContentOperator> contentOperators = getGlyphOperators(nGlyph);
	        
	        // Now run through the commands for the glyph
			if ( contentOperators != null ) {
				// The Type3GlyphOperator is skipped rather than executed; its only role here is to
				// supply the advance width.
				for ( int ncdx = 0; ncdx < contentOperators.size(); ncdx++ ) {
					ContentOperator operator = contentOperators.get(ncdx);
					if (operator instanceof Type3GlyphOperator) {
						glyphWidth = ((Type3GlyphOperator)operator).getWidth();
					} else {
						operator.execute(cp);
					}
				}
			}
			
			// Char spacing is divided by the effective size so it is added in glyph units; with
			// charSpacing 1 and an effective size of 0.012, that adds about 83.3 units, which is 1
			// in text space after the final multiply.
			double width = getScaledWidth(text[i], glyphWidth) + cp.getState().textParams.charSpacing / effectiveFontSize;
			// Word spacing applies only to the single-byte code 32, matching how the space test is
			// made throughout this class.
			if (text[i] == ' ') {
				width +=  cp.getState().textParams.wordSpacing / effectiveFontSize;
			}
			
			totalWidth += width;
			
			glyphImageTx.translate(width, 0);
			cp.graphics.setTransform(glyphImageTx);
        }

		// restore the image matrix
		cp.graphics.setTransform(oldImageTx);
		
		// Converts back to text space; for example, a 500-unit glyph with no spacing at 0.012
		// returns 6.
		return totalWidth * effectiveFontSize;
	}

	/**
	 * Codes of 256 or more always give null, as do codes whose slot was never filled; callers
	 * treat null as no glyph.
	 */
	private List<ContentOperator> getGlyphOperators(char nGlyph) {
		if (nGlyph >= glyphContents.size()) {
			return null;
		}
		return glyphContents.get(nGlyph);
	}

	/**
	 * Returns the width of the first Type3GlyphOperator in the procedure, or 0 when the code has
	 * no procedure or no such operator.
	 */
	private double getGlyphWidth(char nGlyph) {
		List<ContentOperator> contentOperators = getGlyphOperators(nGlyph);
		
		
		// Now run through the commands for the glyph
		if ( contentOperators != null ) {
			for ( int ncdx = 0; ncdx < contentOperators.size(); ncdx++ ) {
				ContentOperator operator = contentOperators.get(ncdx);
				if (operator instanceof Type3GlyphOperator) {
					return ((Type3GlyphOperator)operator).getWidth();
				}
			}
		}
        
        return 0;
	}

	@Override
	public GlyphRun layoutGlyphs(char[] text, GraphicsParams imageParams) {
		double totalWidth = 0;
		GlyphRun run = new GlyphRun();
		for (int i = 0; i < text.length; i++) {
			double baseWidth = getGlyphWidth(text[i]);
			double takenWidth = getScaledWidth(text[i], baseWidth);
			// Advance per unit font size; a 500-unit width under a 0.001 matrix gives 0.5.
			double advance = takenWidth * fontMatrix.getScaleX();
			// Spacing is divided by size so it is on the same per-unit-size scale as advance;
			// charSpacing 1 at size 10 adds 0.1.
			double glyphWidth = imageParams.charSpacing / size;
			if (text[i] == ' ') {
				glyphWidth +=  imageParams.wordSpacing / size;
			}
			// The cast keeps only the low byte, which is the whole code since glyph codes are
			// below 256.
			byte[] bytes = new byte[] {(byte) text[i]};
			// withGlyph returns a new run, so the result must be reassigned or the glyph is lost.
			run = run.withGlyph(bytes, advance + glyphWidth, text[i] == ' ');
		}
		
		return run;
	}

	@Override
	public double getCharWidth(char charId) {
		// getScaledWidth applies any width override before the matrix is applied.
		double w = getScaledWidth(charId, getGlyphWidth(charId));
		Point2D.Double point = new Point2D.Double(w, 0);
        AffineTransform displayTX = new AffineTransform(this.fontMatrix);
        displayTX.scale(size, size);
        // Transforming a point includes the matrix translation, so the result is a*size*w plus the
        // font matrix's x offset; with a plain 0.001 matrix, size 12 and w 500 this is 6.
        displayTX.transform(point, point);
        
		return point.getX();
	}

	@Override
	public double measureGlyphs(char[] text, GraphicsParams imageParams) {
		double totalWidth = 0;
		int c = 0;
		for (int i = 0; i < text.length; i++) {
			double baseWidth = getGlyphWidth(text[i]);
			double takenWidth = getScaledWidth(text[i], baseWidth) ;
			totalWidth += takenWidth;
			if (text[i] == ' ') {
				c++;
			}
		}
		// Glyph widths go through the matrix and size, but spacing is added as given in text
		// space; for example, two 500-unit glyphs, one a space, at 0.001 and size 10 with
		// wordSpacing 2 and charSpacing 1 give 10 + 2 + 2 = 14.
		return totalWidth * (fontMatrix.getScaleX() * size) + c * imageParams.wordSpacing + text.length * imageParams.charSpacing;
	}
	
	@Override
	protected boolean isWidthMatch(char chEnc, double w) {
		if (widths == null) {
			return false;
		}
		// Codes outside the widths range are compared against fontIndex instead of a table entry.
		double realWidth = fontIndex;
    	if (chEnc >= firstChar && chEnc - firstChar < widths.length) {
    		realWidth = widths[chEnc - firstChar];
    	}
		// The tolerance allows for rounding of widths read from the file, for example 0.333
		// against 0.3333.
		return Math.abs(realWidth - w) < 0.0011;
	}
	
	protected boolean hasWidthOverride(char chEnc) {
		if (widths == null) {
			return false;
		}

		// True only for codes in [firstChar, firstChar + widths.length); the width value itself is
		// not checked.
		if (chEnc >= firstChar && chEnc - firstChar < widths.length) {
    		return true;
    	}
		return false;
	}

	@Override
	public float getSize() {
		return size;
	}

	@Override
	public double getLineHeight() {
		// Line height, ascent and descent all scale linearly with size from values fixed at
		// construction.
		return boundsHeight * getSize();
	}

	@Override
	public double getAscent() {
		return maxY * getSize();
	}
	
	@Override
	public double getDescent() {
		return descent * getSize();
	}

	public Rectangle2D getFontBBox() {
		return fontBBox;
	}

	public AffineTransform getFontMatrix() {
		return fontMatrix;
	}
	
	/**
	 * Builds the glyph resources on top of the page resources, decodes the encoding into a
	 * 256-name table, records each named glyph's content stream, and optionally computes the bbox
	 * from the recorded glyphs.
	 */
	private void loadGlyphs(PdfDictionary fpFontDict, PageResourceManager resMgr, PageResources parentResources, boolean  bComputeBBox) throws PDFException {
		resources = new PageResources(fpFontDict, parentResources);
		
		String[] encoding = null;
		int code;
		PdfName charName;
		PdfObject fontEncoding = fpFontDict.getResolved("Encoding");
		if ( fontEncoding instanceof PdfDictionary ) {
			PdfDictionary fpEncoding = (PdfDictionary )fontEncoding;

			// Start from the base encoding, or StandardEncoding if none is given
			PdfName fpBaseEncoding = (PdfName )fpEncoding.getResolved("BaseEncoding");
			if (fpBaseEncoding != null) {
				encoding = getBuiltinEncoding(fpBaseEncoding.getName());
			} else {
				encoding = getBuiltinEncoding("StandardEncoding");
			}
			
			// Differences holds a starting code followed by names; each name fills the current
			// code and moves to the next one, and any later number resets the code, so [32 /space
			// /a 65 /A] sets 32, 33 and 65.
			PdfArray differences = (PdfArray)fpEncoding.getResolved("Differences");
			if ((differences != null) && (differences.size() > 0) && (encoding != null)) {
				code = StringUtil.toInt(differences.get(0));
				
				for ( int i=1; i<differences.size(); i++ ) {
					PdfObject fpDifference = differences.get(i);
					
					if ( fpDifference instanceof PdfNumber2 ) {
						code  = StringUtil.toInt(fpDifference);
					} else {
						// Out-of-range codes are skipped, but code is still incremented so that
						// the names after them keep their positions.
						if ( code < 0 || code > 255 || code >= encoding.length ) {
							if ( LicenseValidator.isDevEnabled() ) {
								System.out.println("Warning - Invalid entry in font custom encoding.  code[" + Integer.toString(code) + "] = charName['" + ((PdfName)fpDifference).getName() + "']" );
							}
						} else {
							charName = (PdfName)fpDifference;
							encoding[code] = charName.getName();
						}
						code++;
					}
				}
			}
		} else if (fontEncoding instanceof PdfName) {
			PdfName  fpEncoding = (PdfName)fontEncoding;
			
			// A name that CharEncoding does not know yields null, so the font is built with no
			// glyphs rather than failing.
			if (fpEncoding != null) {
				encoding = getBuiltinEncoding(fpEncoding.getName());
			}
		} else {
			throw new PDFException("Invalid font Encoding");
		}
		
	
		// Now process the glyphs that are defined in the dictionary
		if ( encoding != null ) {
			// Only codes with a name in the encoding are looked up, and the CharProcs key must
			// match that name exactly.
			PdfDictionary fpCharProcs = (PdfDictionary)fpFontDict.getResolved("CharProcs");

			PdfStream fpGlyph;
			for ( int i = 0; i < 256; i++) {
	            if ( encoding[i] != null ) {
	                fpGlyph = (PdfStream )fpCharProcs.getResolvedExact(encoding[i]);
	                if ( fpGlyph != null ) {	                	
		                // Create an operation recorder to process the glyph's tokens
		                OperationRecorder cr = new OperationRecorder(resources, resMgr, fpFontDict);
		                // Each procedure is parsed once here; drawing and measuring replay the
		                // recorded operators instead of reparsing the stream.
		                cr.processContentStream(new PdfTokenReader(fpGlyph.openContentStream()));
		
		                // Keep the commands for this glyph so we can replay them later
		                this.glyphContents.set(i, cr.getOperations());
		                // Stored alongside the operators so that setGlyphProcedure can find the
		                // same CharProcs entry when writing back.
		                this.glyphNames[i] = encoding[i];
	                }
	            }
	        }
		
			if ( bComputeBBox ) {
				// Starting from an empty rectangle at the origin means the union always includes
				// (0,0), even when every glyph lies away from the baseline origin.
				fontBBox = new Rectangle2D.Double(0, 0, 0, 0);
				for (int i=0; i<glyphContents.size(); i++) {
					Rectangle2D glyphBounds = getGlyphBounds(glyphContents.get(i));
					if (glyphBounds != null) {
						fontBBox.add(glyphBounds);
					}
				}
			}
		}
	}
	
	/**
	 * Returns a private 256-entry-or-longer name table that the Differences can edit, or null if
	 * the name is unknown.
	 */
	private String[] getBuiltinEncoding(String encodingName) {
		CharEncoding enc = CharEncoding.forName(encodingName);
		if (enc == null) {
			return null;
		}
		
		String[] names = enc.getGlyphNames();
		if (names != null) {

			// clone the names since we're going to change them and they're shared.
			String[] clone = new String[names.length];
			System.arraycopy(names, 0, clone, 0, clone.length);
			names = clone;
		} else {
			// The built-in encodings carry no glyph names: the Differences give the names
			names = new String[256];
		}
		return names;
	}

	/**
	 * Returns the bounds from the first Type3GlyphOperator, or null when the procedure is null or
	 * has none, in which case the glyph is left out of the computed bbox.
	 */
	private Rectangle2D getGlyphBounds(List<ContentOperator> glyphCommands) {
		if (glyphCommands != null) {
			// Now run through the commands for the glyph
			for ( int ncdx = 0; ncdx < glyphCommands.size(); ncdx++ ) {
				ContentOperator operator = glyphCommands.get(ncdx);
				if (operator instanceof Type3GlyphOperator) {
					Type3GlyphOperator t3Op = (Type3GlyphOperator)operator;
					Rectangle2D bounds = t3Op.getBounds();

					// if we don't know the bounds then try to compute some from the glyph's commands
					if (bounds == null) {
						double w = t3Op.getWidth();
						// Replays the whole procedure to measure what it paints, starting from an
						// empty rectangle at the origin.
						BoundsCalculator cr = new BoundsCalculator(glyphCommands);
						try {
							cr.computeBounds();
							bounds = cr.bounds;
							// The padding is 5% of the measured height on each side; a
							// 100-unit-tall glyph grows by 5 above and 5 below.
							double h = bounds.getHeight() * 0.05; // extend the bounds vertically by 5% in each direction
							bounds.setFrame(bounds.getX(), bounds.getY() - h, bounds.getWidth(), bounds.getHeight() + h * 2);
						} catch (PDFException e) {
							// The fallback uses the advance width alone; for w 1000 it spans x 0
							// to 1000 and y -200 to 900.
							bounds = new Rectangle2D.Double(0, -w * 0.2, w, w * 1.1); // 20% height below baseline 
						}
					}
					
					return bounds;
				}
			}
		}
		return null;
	}

	@Override
	public int getCapHeight() {
		return 0;
	}
	
	/**
     * A simple glyph caching layout class.
     */
	protected class GlyphLayout extends GlyphLayoutBase {
		
		protected AffineTransform fontMatrix;
		protected AffineTransform sizeTransform;
		protected AffineTransform glyphTransform;

		public GlyphLayout(GraphicsParams params, char[] s) {
			super(params);
			// glyphTransform, which createGlyph reads, is set here before any text is added.
			initTransforms();
			addLine(s);
		}

		public GlyphLayout(GraphicsParams params, PdfArray adjustments) {
			super(params);
			initTransforms();
			for (int i = 0; i < adjustments.size(); i++) {
				{
					PdfObject nextObj = adjustments.get(i);

					if (nextObj instanceof PdfString) {
						PdfString textStr = (PdfString) nextObj;

						addLine(textStr.getChars());
					} else {
						// Numbers move the pen by their negation, so a positive value moves the
						// next glyph back toward the previous one.
						double offset = nextObj.getDoubleValue();

						advance(-offset);
					}
				}
			}
		}

		@Override
		protected GlyphSource.GlyphEntry createGlyph(char enc, char raw, String glyphName, List<GlyphSource.GlyphEntry> currentRun, boolean bSpace) throws GlyphSource.GlyphException {
			// Looks up the glyph by its raw code, not its decoded value, because the glyph table
			// is indexed by the byte as it appears in the string.
			List<ContentOperator> contentOperators = Type3Font.this.getGlyphOperators(raw);
			double glyphWidth = 0;
			if (contentOperators != null) {

				// get the glyph width
				for ( int ncdx = 0; ncdx < contentOperators.size(); ncdx++ ) {
					ContentOperator operator = contentOperators.get(ncdx);
					if (operator instanceof Type3GlyphOperator) {
						glyphWidth = ((Type3GlyphOperator)operator).getWidth();
						break;
					}
				}
				
				// glyphTransform's x scale is size times the matrix scale, so 500 units at 0.001
				// and size 12 give 6.
				double takenWidth = Type3Font.this.getScaledWidth(raw, glyphWidth) * glyphTransform.getScaleX();
				GlyphSource.GlyphEntry entry = new GlyphSource.GlyphEntry(raw, enc, glyphName, cursor, takenWidth);
				currentRun.add(entry);
				
				// extent records the glyph's right edge without spacing, while cursor below also
				// includes char and word spacing.
				extent = cursor + takenWidth;
				
				double gaw = takenWidth + fontState.charSpacing;
				if (bSpace) {
					gaw += fontState.wordSpacing;
				}
				
				cursor = cursor + gaw;
				
				return entry;
			} else {
				// A code with no procedure stops layout with an exception instead of producing a
				// zero-width entry.
				throw new GlyphSource.GlyphException(
                        "No glyphs commands for char: " + raw + " in Type3PDFFont: " + Type3Font.this.fontName);
			}
		}
		
		private void initTransforms() {
			fontMatrix = Type3Font.this.fontMatrix;
			sizeTransform = createSizeTransform();
			
			glyphTransform = new AffineTransform(sizeTransform);
	        // Concatenation applies fontMatrix first and then size, the same order drawGlyphs uses
	        // on the graphics transform.
	        glyphTransform.concatenate(fontMatrix);
		}
		
	    private AffineTransform createSizeTransform() {
	        float size = Type3Font.this.getSize();
	        return new AffineTransform(size, 0, 0, size, 0, 0);
	    }

	    @Override
	    public double measureWidth(ContentProcessor cp, Stroke oldStroke, AffineTransform oldTx) {
	        // This paints every stored line as a side effect; the returned value is the pen
	        // position reached during layout, not something painting computes.
	        for (List<GlyphSource.GlyphEntry> glyphList : lines) {
	            paintGlyphs(cp, oldStroke, oldTx, glyphList);
	        }
	        
	        return cursor;
	    }

		private double paintGlyphs(ContentProcessor cp, Stroke oldStroke, AffineTransform oldTx, List<GlyphSource.GlyphEntry> glyphRun) {
			if (glyphRun.isEmpty()) {
				return 0;
			}
			
			// make a copy of the content processor for our use
			cp = cp.copy(true);
			
			// save the current transform so it can be restored afterwards
			AffineTransform oldImageTransform = cp.graphics.getTransform();
			
			double lastAdvance = 0;
			
			for (GlyphSource.GlyphEntry entry : glyphRun) {
				
				double dAdvance = entry.x;
				
				// The pen moves by the difference between successive entry x positions, so spacing
				// and adjustments recorded during layout are reproduced.
				shiftPen(cp, oldTx, dAdvance - lastAdvance);
				
				char nGlyph = entry.charCode;
				
				List<ContentOperator> contentOperators = Type3Font.this.getGlyphOperators(nGlyph);
				assert(contentOperators != null);
				if (contentOperators != null) {
					paintGlyph(cp, contentOperators);
				}
				
				lastAdvance = dAdvance;
			}
			

			// restore the image matrix
			cp.graphics.setTransform(oldImageTransform);

			// Returns the layout cursor, not a width measured while painting.
			return cursor;
		}
		
		private void paintGlyph(ContentProcessor cp, List<ContentOperator> contentOperators) {
	        AffineTransform oldTx = cp.graphics.getTransform();
	        // The operators run under size times the font matrix and are undone afterwards, so
	        // each glyph starts from the pen position rather than from the previous glyph's
	        // leftovers.
	        cp.graphics.transform(glyphTransform);
	        for (int i = 0; i < contentOperators.size(); i++) {
	            ContentOperator contentOperator = contentOperators.get(i);
	            // Unlike drawGlyphs, this also executes the Type3GlyphOperator.
	            contentOperator.execute(cp);
	        }

	        cp.graphics.setTransform(oldTx);
		}

		private void shiftPen(ContentProcessor cp, AffineTransform oldTx, double dx) {
			cp.graphics.translate(dx, 0);
			// Also moves the caller's oldTx by the same amount, so that transform ends at the last
			// glyph's pen position.
			oldTx.translate(dx, 0);
		}

		@Override
		protected TextEncoding getEncoding() {
			return Type3Font.this.encoding;
		}

		protected int getOffset() {
			return 0;
		}

		@Override
		protected FontBase2 getFont() {
			return Type3Font.this;
		}

		@Override
		protected double getCharWidth(char s) {
			return Type3Font.this.getCharWidth(s);
		}

		@Override
		protected boolean isRotated() {
			return false;
		}

		@Override
		protected boolean isMapped(char a, char b) {
			// Ignores the second code and checks whether the glyph's own procedure width matches
			// the width table.
			return Type3Font.this.isWidthMatch(a, Type3Font.this.getGlyphWidth(a));
		}

		@Override
		public Point2D getOrigin() {
			return new Point2D.Float();
		}
	}
	
	/**
	 * Measures what a glyph procedure paints by processing its operators and unioning the
	 * device-space bounds of each paint, with clipping applied; bounds starts as an empty
	 * rectangle at the origin.
	 */
	private class BoundsCalculator extends ContentStreamProcessor {
		private Rectangle2D bounds = new Rectangle2D.Double(); 
		private List<ContentOperator> items;
		
		public BoundsCalculator(List<ContentOperator> glyphCommands) {
			this(glyphCommands, new GraphicsState());
			
			// The clip is initially set to a huge rectangle since we are initially measuring the untrimmed
			// size in Type 3 glyph space
			this.graphicsState.clip = new Rectangle2D.Double(-(Double.MAX_VALUE /2), 
    				-(Double.MAX_VALUE /2), Double.MAX_VALUE, Double.MAX_VALUE);
		}

		/**
		 * Used directly for nested form content, where gState already carries the parent's
		 * transform and clip.
		 */
		public BoundsCalculator(List<ContentOperator> glyphCommands, GraphicsState gState) {
			super(gState);
			this.items = glyphCommands;
			
		}
		
		@Override
		protected void processPaint(ConditionalOperator op) throws PDFException {
			if (op instanceof PathPaintOperator) {
				bounds.add(getCharBounds((PathPaintOperator)op));
			} else if (op instanceof XObjectOperator2) {
				bounds.add(getShapeBounds((XObjectOperator2)op));
			} else if (op instanceof AbstractTextOperator) {
				bounds.add(getShapeBounds((AbstractTextOperator)op));
			} else if (op instanceof ShadingOperator) {
				bounds.add(getShapeBounds((ShadingOperator)op));
			}
		}	
		
		private Rectangle2D getShapeBounds(ShadingOperator op) {
			// A shading fills the entire clip area
			return graphicsState.clip.getBounds2D();
		}

		private Rectangle2D getShapeBounds(AbstractTextOperator op) {
			Rectangle2D maxbounds = op.getMetrics(graphicsState.imageParams).getBounds();
			
			AffineTransform textTX = new AffineTransform(graphicsState.transform);
			// Text bounds use the CTM, then the text matrix, then horizontal scaling and rise, in
			// that order.
			textTX.concatenate(buildTransform());

			Rectangle2D transformedBounds = textTX.createTransformedShape(maxbounds).getBounds2D();
			return StringUtil.intersect(transformedBounds, graphicsState.clip).getBounds2D();
		}

		private AffineTransform buildTransform() {
	        AffineTransform transform = new AffineTransform(graphicsState.imageParams.getTextMatrix());
	        transform.scale(graphicsState.imageParams.horizontalScale, 1);
	        transform.translate(0, graphicsState.imageParams.textRise);
	        
	        return transform;
		}

		private Rectangle2D getShapeBounds(XObjectOperator2 op) {
			Rectangle2D unit = getUnitBounds(op);
			return StringUtil.intersect(graphicsState.clip, unit).getBounds2D();
		}

		private Rectangle2D getUnitBounds(XObjectOperator2 op) {
			// The unit square is mapped through the current transform, so its size follows the
			// transform alone, not the object's own data.
			return graphicsState.transform.createTransformedShape(new Rectangle2D.Float(0, 0, 1, 1)).getBounds2D();
		}

		private Rectangle2D getCharBounds(PathPaintOperator op) {
			Rectangle2D transformDeviceSpaceBounds;
			Rectangle2D pathBounds = getPathBounds(op);
			Rectangle2D cheat = pathBounds;
			// A zero-width stroke of a purely vertical or horizontal path has an empty area, and
			// intersecting it with the clip could lose it, so the test uses a path one unit thick
			// and then collapses the result back to zero thickness.
			if (graphicsState.stroke != null && graphicsState.stroke.getLineWidth() == 0 && op.isStroke()) {
				if (pathBounds.getWidth() == 0 && pathBounds.getHeight() > 1) {
					Rectangle2D possibleLine = new Rectangle2D.Double(pathBounds.getX(), pathBounds.getY(), 1, pathBounds.getHeight());
					Rectangle2D clippedBounds = StringUtil.intersect(graphicsState.clip, possibleLine).getBounds2D();
					cheat = new Rectangle2D.Double(possibleLine.getX(), possibleLine.getY(), 0, possibleLine.getHeight());
					transformDeviceSpaceBounds = new Rectangle2D.Double(clippedBounds.getX(), clippedBounds.getY(), 0, clippedBounds.getHeight());
				} else if (pathBounds.getHeight() == 0 && pathBounds.getWidth() > 1) {
					Rectangle2D possibleLine = new Rectangle2D.Double(pathBounds.getX(), pathBounds.getY(), pathBounds.getWidth(), 1);
					Rectangle2D clippedBounds = StringUtil.intersect(graphicsState.clip, possibleLine).getBounds2D();
					cheat = new Rectangle2D.Double(possibleLine.getX(), possibleLine.getY(), possibleLine.getWidth(), 0);
					transformDeviceSpaceBounds = new Rectangle2D.Double(clippedBounds.getX(), clippedBounds.getY(), clippedBounds.getWidth(), 0);
				} else {
					transformDeviceSpaceBounds = StringUtil.intersect(graphicsState.clip, pathBounds).getBounds2D();
				}
			} else {
				// Recomputes the same bounds as pathBounds; the result is then clipped.
				Rectangle2D pathBounds2 = getPathBounds(op);
				transformDeviceSpaceBounds = StringUtil.intersect(graphicsState.clip, pathBounds2).getBounds2D();
			}
			return transformDeviceSpaceBounds;
		}

		private Rectangle2D getPathBounds(PathPaintOperator op) {
			Rectangle2D pathBounds = graphicsState.transform.createTransformedShape(op.getShape()).getBounds2D();
			
			// widen the bounds by the line width, converted to device space
			if (op.isStroke()) {
				float w = 1;
				if (graphicsState.stroke != null) {
					w = graphicsState.stroke.getLineWidth();
				}
				
				// Dividing the line width by each axis scale means a width of 2 under a 0.5 scale
				// widens the box by 4, or 2 on each side.
				double wx = Math.abs(w /graphicsState.transform.getScaleX()); 
				double wy = Math.abs(w/graphicsState.transform.getScaleY());
				
				pathBounds.setRect(pathBounds.getX() - wx / 2, pathBounds.getY() - wy / 2, pathBounds.getWidth() + wx, pathBounds.getHeight() + wy);
			}
			return pathBounds;
		}
		
		@Override
		protected void processShading(XObjectOperator op) throws PDFException {
			List<ContentOperator> contentOperators = op.getXObject().getOperators();
			GraphicsState newState = graphicsState.copy();
			newState.transform.concatenate(op.getXObject().getMatrix());

			// Nested content is clipped to its transformed BBox and measured by a separate
			// calculator, whose result is then merged in.
			newState.clip = StringUtil.intersect(newState.transform.createTransformedShape(op.getXObject().getBBox()), newState.clip);
			Type3Font.BoundsCalculator cr = new Type3Font.BoundsCalculator(contentOperators, newState);
			cr.computeBounds();
			
			bounds.add(cr.bounds);
		}
		
		private void computeBounds() throws PDFException {
			processOperators(items);
		}
	}

	public int getUnitsPerEm() {
		// Fixed at 1000 regardless of the font matrix.
		return 1000;
	}

    public boolean canDisplay(String text) {
        byte[] enc = encodeString(text, true);

		// Text that cannot be encoded is rejected; text that encodes to nothing passes, because
		// the loop below finds no zero width.
		if (enc == null) {
			return false;
		}

        char codes[] = PdfString.bytesToChars(enc);

        for (int i = 0; i < codes.length; i++) {
            // A code with no procedure, or with a zero width, makes the whole string
            // undisplayable.
            if (getCharWidth(codes[i]) <= 0) {
                return false;
            }
        }
        return true;
    }

	public boolean isFixedWidth() {
		return false;
	}

	@Override
	public GlyphSource getGlyphLayout(GraphicsParams imageParams,
			FontRenderContext frc, char[] text) {
		
		return new GlyphLayout(imageParams, text);
	}

	@Override
	public GlyphSource getGlyphLayoutForCodes(GraphicsParams imageParams,
			FontRenderContext frc, PdfArray adjustments) {
		return new GlyphLayout(imageParams, adjustments);
	}
	
	public String getFontFileName() {
		return null;
	}

	public String getBaseName() {
		return this.getFontName();
	}

	/**
	 * Leaves out empty slots, so positions in the returned list do not correspond to character
	 * codes.
	 */
	public ArrayList<List<ContentOperator>> getGlyphList() {
		ArrayList<List<ContentOperator>> glyphsToRender = new ArrayList<List<ContentOperator>>();

    	for (int i = 0; i < glyphContents.size(); i++) {
            if ( glyphContents.get(i) != null ) {
            	glyphsToRender.add(glyphContents.get(i));
            }
        }
    	return glyphsToRender;
	}

	public List<ContentOperator> getGlyphCommands(char glyphId) {
		return getGlyphOperators(glyphId);
	}

	public PageResources getResources() {
		return resources;
	}
	
	/**
	 * Writes each recorded glyph back into its CharProcs stream, so any edits made to the shared
	 * operator lists become part of the font dictionary.
	 */
	public void buildGlyphs() throws PDFException {
		for (int i = 0; i < glyphContents.size(); i++) {
            if (glyphContents.get(i) != null) {
               setGlyphProcedure(i, glyphContents.get(i));
            }
        }
	}

	private void setGlyphProcedure(int id, List<ContentOperator> list) throws PDFException {
		ContentStreamWriter writer = new ContentStreamWriter();
		for (int i = 0; i < list.size(); i++) {
			ContentOperator operator = list.get(i);
			operator.write(writer);
		}
		
		PdfDictionary charProcsDict = (PdfDictionary) fontDict.getResolved("charprocs");
		// glyphNames[id] is set whenever glyphContents[id] is, so the lookup uses the same name
		// that loaded the glyph.
		PdfStream glyphStream = (PdfStream)charProcsDict.getResolvedExact(glyphNames[id]);
		glyphStream.setData(writer.getRawBytes());
	}

	public PdfDictionary getFontDictionary() {
		return fontDict;
	}
	
	public void setWidths(int nFirstChar, int nLastChar, double []dblWidths) {
		this.firstChar = nFirstChar;
    	
    	// A null array keeps the previous widths, while firstChar is still updated.
    	if (dblWidths != null) {
	    	widths = new double[dblWidths.length];
	    	System.arraycopy(dblWidths, 0, widths, 0, dblWidths.length);
    	}
	}
    
	protected double getScaledWidth(char nGlyph, double dblWidth) {
		// The base adjustment works on size-scaled widths, so the width is scaled up before it and
		// back down after; with no override, 500 at size 12 passes 6000 and returns 500.
		return super.glyphAdvance(nGlyph, dblWidth * size) / size; 
	}

	@Override
	public boolean hasGlyph(char glyphId) {
		byte[] enc = encodeString("" + glyphId, true);
		
		if (enc == null) {
			return false;
		}
		
		// Only the first encoded code is tested, and the result depends on the width table, not on
		// whether a procedure exists.
		char code = PdfString.bytesToChars(enc)[0];
		return hasWidthOverride(code);
	}
}
