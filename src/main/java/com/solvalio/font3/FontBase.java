/*
 * Base for fonts whose glyph widths come from a table indexed from firstChar, with a missing width
 * used for codes outside the table. Table widths are multiplied by the font size directly, while
 * the missing width is in thousandths and is divided by 1000. A missing width of -1 means there is
 * none. Every width query falls back to the caller's default when no table is present.
 */
package com.solvalio.font3;

import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.FontEncoding;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.objects.PdfReference;

public abstract class FontBase extends FontBase2 {
	protected int firstChar;
	protected double []widths;

	protected FontBase(String fontName, TextEncoding encoding, PdfReference fontDescriptor, FontResources resources) {
		super(fontName, null, encoding, fontDescriptor);
		this.firstChar = resources.firstChar;
		this.widths = resources.widths;
		// fontIndex holds the missing width here, not an index; every -1 check below refers to it.
		this.fontIndex = resources.missingWidth;
	}
	
	@Override
	public boolean isSimple() {
		return false;
	}

	@Override
	protected double glyphAdvance(char c, double dflt) {
		if (widths == null)
			return dflt;
		
		// For example, firstChar 32 with 95 widths covers codes 32 to 126; code 31 or 127 falls
		// back to the missing width.
		if (c < firstChar || c - firstChar >= widths.length) {
			if (fontIndex != -1)
				return fontIndex * getSize()/1000f;
			return dflt;
		}

		return widths[c - firstChar] * getSize();
	}
	
	@Override
	protected boolean hasGlyph(char mapped) {
		if (widths == null)
			return false;
		
		if (mapped - firstChar < 0 || mapped - firstChar >= widths.length)
			return false;
			
		return true;
	}

	@Override
	protected boolean isWidthMatch(char mapped, double width) {
		if (widths == null)
			return false;
		
		// Starts from the missing width, so a code outside the table only matches widths close to
		// it; the tolerance is just over one thousandth.
		double dfltWidth = fontIndex/1000f;
		if (mapped >= firstChar && mapped - firstChar < widths.length)
			dfltWidth = widths[mapped - firstChar];
		return Math.abs(dfltWidth - width) < 1.1e-3;
	}

	@Override
	protected double getGlyphWidth(char mapped, double dflt) {
		if (widths == null)
			return dflt;
		
		if (mapped >= firstChar && mapped - firstChar < widths.length)
			return widths[mapped - firstChar];
		
		if (fontIndex != -1)
			return fontIndex/1000f;
		
		return 0;
	}

	@Override
	public double getScale() {
		if (widths == null) {
			if (fontIndex != -1)
				return fontIndex * getSize()/1000f;
			return 0;
		}
		
		double total = 0;
		for (int i = 0; i < widths.length; i++) {
			total += widths[i];
		}
		// The average table width times the size: widths 0.5 and 0.7 at size 10 give 6.0.
		return total * getSize() / widths.length;
	}

	public CharEncoding getFontProgram() {
		// Assumes the encoding is a FontEncoding; any other encoding type fails the cast.
		return ((FontEncoding)encoding).getBaseEncoding();
	}

	public boolean hasEmbeddedProgram() {
		return encoding.isEmbedded();
	}

	@Override
	protected boolean hasOutlines() {
		if (widths != null)
			return true;
		return false;
	}
}
