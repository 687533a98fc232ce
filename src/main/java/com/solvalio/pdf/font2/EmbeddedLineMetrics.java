/*
 * Holds fixed line metrics for an OpenTypeFont2 at one size, all computed once in the constructor
 * and independent of any text.
 */
package com.solvalio.pdf.font2;

import java.awt.font.LineMetrics;

public class EmbeddedLineMetrics extends LineMetrics {
	private OpenTypeFont2 fontData;
	private float size;
	
	private float height, ascent, descent, leading;
	
	
	/**
	 * Ascent and descent are scaled by size/1000, descent as an absolute value so it is never
	 * negative; leading is always 20% of the size; height is their sum. Example: size 10, ascent
	 * 800, descent -200 give 8 + 2 + 2 = 12.
	 */
	public EmbeddedLineMetrics(OpenTypeFont2 fontData, float size) {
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
	
	
	/**
	 * Underline and strikeout values are multiplied by size only.
	 */
	@Override
	public float getUnderlineOffset() {
		return size*fontData.getUnderlinePosition();
	}
	

	@Override
	public float getUnderlineThickness() {
		return size*fontData.getUnderlineThickness();
	}

	@Override
	public float getStrikethroughOffset() {
		return size*fontData.getStrikeoutPosition();
	}
	

	@Override
	public float getStrikethroughThickness() {
		return size*fontData.getStrikeoutSize();
	}

	/**
	 * No text is kept, so the character count is 0 and no baseline data is provided.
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
