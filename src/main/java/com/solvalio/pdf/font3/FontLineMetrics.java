/*
 * Supplies java.awt LineMetrics for a PdfFontResource at a given size. When the resource has a
 * font program, ascent, descent and line height come from it, scaled by size / 1000. Otherwise
 * they come from the FontBase2 returned by the resource manager's layoutText. Those three values
 * are fixed in the constructor, while the underline and strikethrough getters query the program on
 * each call and use fixed fractions of the size when it is missing.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.font2.OpenTypeFont2;

import java.awt.font.LineMetrics;

public class FontLineMetrics extends LineMetrics {
	private float height;
	private float ascent;
	private float descent;
	private float leading;
	private float fontSize;
	private PdfFontResource font;
	

	public FontLineMetrics(PageResourceManager resManager, PdfFontResource font, float fontSize) {
		// Estimate leading at 20%
		this.fontSize = fontSize;
		// Leading is always 20% of the size; for example 12 gives 2.4.
		this.leading = fontSize * 0.2f;
		
		this.font = font;
		
		OpenTypeFont2 otFont = font.getFontProgram();
		
		// If layoutText throws or returns null, ascent, descent and height stay 0.
		if (otFont == null) {
			FontBase2 fallbackFnt = null;
			try {
				fallbackFnt = resManager.layoutText(font.getFontDictionary(), fontSize, null);
			} catch (PDFException e) {
				e.printStackTrace();
			}
			if (fallbackFnt!=null){
				ascent = (float)fallbackFnt.getAscent();
				descent = (float)Math.abs(fallbackFnt.getDescent());
				height = (float)fallbackFnt.getLineHeight();
			}
		} else {
			// Values are in units per 1000; for example a program ascent of 800 at size 12 gives
			// 9.6. Descent is stored as a positive number.
			ascent = this.fontSize * otFont.getAscent() / 1000;
			descent = Math.abs(this.fontSize * otFont.getDescent() / 1000);
			height = this.fontSize * otFont.getLineHeight() / 1000;
		}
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
	public float getBaselineOffsets()[] {
		System.out.println("MultiFontLineMetrics.getBaselineOffsets() - not implemented!");
		return null;
	}

	@Override
	public int getBaselineIndex() {
		System.out.println("MultiFontLineMetrics.getBaselineIndex() - not implemented!");
		return 0;
	}

	@Override
	public int getNumChars() {
		return 0;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getLeading() {
		return leading;
	}


	@Override
	public float getUnderlineOffset() {
		OpenTypeFont2 otFont = font.getFontProgram();
		
		if (otFont == null) {
			// Without a program, fixed fractions of the size are used; for example size 12 gives
			// an underline offset of -1.2.
			return fontSize * -0.1f;
		}
		
		return fontSize * otFont.getUnderlinePosition();
	}
	
	@Override
	public float getUnderlineThickness() {
		OpenTypeFont2 otFont = font.getFontProgram();
		
		if (otFont == null) {
			return fontSize * 0.05f;
		}
		
		return fontSize * otFont.getUnderlineThickness();
	}

	@Override
	public float getStrikethroughOffset() {
		OpenTypeFont2 otFont = font.getFontProgram();
		
		if (otFont == null) {
			return fontSize * 0.26f;
		}
		
		return fontSize * otFont.getStrikeoutPosition();
	}

	@Override
	public float getStrikethroughThickness () {
		OpenTypeFont2 otFont = font.getFontProgram();
		
		if (otFont == null) {
			return fontSize * 0.05f;
		}
		
		return fontSize * otFont.getStrikeoutSize();
	}

}
