/*
 * Base for fonts whose widths and vertical metrics come from a FontDimensions handed to the
 * constructor. Width queries use the WidthMap when one is set and fall back to defaultWidth / 1000
 * otherwise. glyphAdvance scales the result by the engine size, while the ratio-based checks work
 * per unit size. Several accessors cast the encoding to com.solvalio.font.embed.FontInfo, so they
 * throw ClassCastException for any other encoding. hasCidSet resolves the font dictionary, follows
 * the first DescendantFonts entry to its descriptor, and reports whether CIDSet is present.
 */
package com.solvalio.font3;

import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

public abstract class SimpleFont2 extends FontBase2 {
	
	protected WidthMap fontData;
	
	int defaultWidth = 1000;
	
	int ascent = 880;
	
	int descent = -1000;

	protected SimpleFont2(String fontName, FontEngine engine,
			TextEncoding encoding, PdfReference fontDict, FontDimensions dimensions) {
		
		super(fontName, engine, encoding, fontDict );
		
		// All five values are copied from dimensions, so the field initializers above only apply
		// before construction finishes.
		fontData = dimensions.fontData;
		defaultWidth = dimensions.width;
		ascent = dimensions.ascent;
		descent = dimensions.descent;
		fontIndex = dimensions.index;
		
		
	}

	@Override
	public double glyphAdvance(char c, double ratio) {
		
		// Without a width table the advance is defaultWidth / 1000 times size: width 1000 at size
		// 12 gives 12.0.
		if( fontData == null )
			return defaultWidth / 1000F * getSize();
		
		return fontData.getWidth( c, getSize() );
	}

	@Override
	protected boolean hasGlyph(char c) {
		// Only a char with a width override in the table counts; a font without a table reports no
		// glyph for any char.
		if( fontData != null && fontData.hasOverride( c ) )
			return true;
		
		return false;
	}

	@Override
	protected boolean isWidthMatch(char c, double ratio) {
		double width = defaultWidth / 1000F;
		
		if( fontData != null ) {
			// Width at size 1, so it compares directly with the ratio.
			width = fontData.getWidth( c, 1 );
		}
		
		// Take a liberal 1.1 mill versus standard 1 mill
		
		if( Math.abs( width - ratio ) < 0.0011 )
			return true;
		
		return false;
	}

	@Override
	protected double getGlyphWidth(char c, double ratio) {
		if( fontData == null )
			return defaultWidth / 1000F;
		
		return fontData.getWidth( c, 1 );
	}
	
	@Override
	public double getScale() {
		return defaultWidth / 1000F;
	}

	@Override
	public boolean isSimple() {
		return true;
	}

	/**
	 * Get an offset indicating the location of the start of the baseline
	 * 
	 * @return baseline coordinates (x, y)
	 */
	@Override
	public double[] getBaselineOffset() {
		// Vertical writing starts the baseline one default width across: width 1000 at size 12
		// gives (12, 0).
		if( getWritingMode() == 1 ) {
			return new double[] { defaultWidth / 1000F * getSize(), 0 };
		}

		return new double[] { 0, -getLineHeight() };
	}

	public double getDescentRatio( char c ) {
		// Ignores c and uses the font-wide descent: -1000 gives 1.0.
		return Math.abs( descent / 1000F );
	}

	public String getRegistry() {
		// Throws ClassCastException unless the encoding is a com.solvalio.font.embed.FontInfo, as
		// do the four accessors below.
		return ( (com.solvalio.font.embed.FontInfo) encoding ).getVariantKey();
	}

	public String getOrdering() {
		return ( (com.solvalio.font.embed.FontInfo) encoding ).getBaseKey();
	}

	/**
	 * Return true if this font's CMap is embedded
	 */
	public boolean hasEmbeddedCMap() {
		return ( (com.solvalio.font.embed.FontInfo) encoding ).hasEmbeddedCMap();
	}

	public boolean hasIdentityCMap() {
		return ( (com.solvalio.font.embed.FontInfo) encoding ).hasIdentityCMap();
	}
	
	public boolean hasExpectedWMode() {
		return ( (com.solvalio.font.embed.FontInfo) encoding ).hasExpectedWMode();
	}
	
	public int getDefaultCid() {
		return 0;
	}
	
	/**
	 * Return true if the descendant font's descriptor has a CIDSet entry.
	 */
	public boolean hasCidSet() {
		// Any exception, such as a missing DescendantFonts array or a wrongly typed entry, makes
		// the result false.
		try {

			PdfDictionary fontDictionary = (PdfDictionary) fontDict.resolve();

			PdfArray descendantFonts = (PdfArray) fontDictionary.getResolved("DescendantFonts");

			PdfDictionary descendantFont = (PdfDictionary) descendantFonts.get(0);

			PdfDictionary descriptor = null;

			PdfObject descendantDescObj = descendantFont.getResolved("FontDescriptor");

			if (descendantDescObj instanceof PdfDictionary) {
				descriptor = (PdfDictionary) descendantDescObj;
			} else if (descendantDescObj instanceof PdfReference) {
				descriptor = (PdfDictionary) ((PdfReference) descendantDescObj).resolve();
			}

			if (descriptor != null) {
				if (descriptor.getResolved("CIDSet") != null)
					return true;

			}

		} catch (Exception ex) {
			return false;
		}

		return false;
	}
	
	@Override
	protected boolean hasOutlines() {
		if( fontData != null )
			return true;
		
		return false;
	}



}
