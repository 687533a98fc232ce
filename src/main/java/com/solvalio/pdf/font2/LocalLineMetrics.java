/*
 * Holds fixed line metrics for an OpenTypeFont at one size, computed once in the constructor and
 * unaffected by the text asked about.
 */
package com.solvalio.pdf.font2;

import java.awt.font.LineMetrics;

public class LocalLineMetrics extends LineMetrics {
	private OpenTypeFont fontData;
	private float size;
	
	private float height, ascent, descent, leading;
	
	
	/**
	 * Descent is taken as an absolute value, leading is always 20% of the size, and height is
	 * ascent plus descent plus leading. Example: size 12, ascent 750, descent -250 give 9 + 3 +
	 * 2.4 = 14.4.
	 */
	public LocalLineMetrics(OpenTypeFont fontData, float size) {
		this.fontData = fontData;
		this.size = size;
		
		ascent = size*fontData.getAscent()/1000f;
		descent = size*Math.abs(fontData.getDescent())/1000f;
		leading = size*0.2f;
		height = ascent + descent + leading;
	}

	
	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getAscent() {
		return ascent;
	}


	@Override
	public float getDescent() {
		return descent;
	}
	
	
	@Override
	public float getLeading() {
		return leading;
	}
	
	
	@Override
	public float getUnderlineOffset() {
		return size*fontData.getUnderlinePosition();
	}
	

	@Override
	public float getUnderlineThickness() {
		return size*fontData.getUnderlineThickness();
	}

	/**
	 * The strikethrough offset comes from the cap height, and its thickness reuses the underline
	 * thickness, each multiplied by size.
	 */
	@Override
	public float getStrikethroughOffset() {
		return size*fontData.getCapHeight();
	}
	

	@Override
	public float getStrikethroughThickness() {
		return size*fontData.getUnderlineThickness();
	}

	/**
	 * Returns 0 characters because nothing about the text is kept.
	 */
	@Override
	public int getNumChars() {
		return 0;
	}

	@Override
	public float[] getBaselineOffsets() {
		System.out.println("LocalFontLineMetrics.getBaselineOffsets() - not implemented (null)!"); //$NON-NLS-1$
		return null;
	}

	@Override
	public int getBaselineIndex() {
		System.out.println("LocalFontLineMetrics.getBaselineIndex() - not implemented (default value)!"); //$NON-NLS-1$
		return 0;
	}

}
