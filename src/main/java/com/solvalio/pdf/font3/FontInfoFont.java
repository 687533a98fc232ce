package com.solvalio.pdf.font3;

import com.solvalio.pdf.io.FontUtils;

import java.awt.Font;
import java.awt.FontMetrics;

/*
 * Create a wrapper class for java.awt.Font to supply additional information used by
 * the PDF library.
 */
public class FontInfoFont extends Font {
	private FontSource fontInfo;
	
	public FontInfoFont(FontSource fontInfo, float pointSize) {
		super(fontInfo.describe(), FontUtils.styleFlags(fontInfo.isBold(), fontInfo.isItalic()), (int)pointSize);
		// The super constructor takes an int size, so 10.5 would become 10; setting the float
		// field keeps 10.5 for getSize2D.
		super.pointSize = pointSize; // keep non-integer point sizes
		
		this.fontInfo = fontInfo;
	}
	
	@Override
	public boolean isBold() {
		return fontInfo.isBold();
	}
	
	@Override
	public boolean isItalic() {
		return fontInfo.isItalic();
	}
	
	public FontMetrics getFontMetrics() {
		return fontInfo.getMetrics(getSize2D(), getTransform(), this);
	}

	public FontSource getFontInfo() {
		return fontInfo;
	}
}
