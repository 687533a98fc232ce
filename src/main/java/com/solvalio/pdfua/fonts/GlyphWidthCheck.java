/*
 * Reports a form field when its text is drawn visibly with an embedded font and the annotation's
 * isFixedWidth() returns false. The single shared instance keeps no state between calls.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.font3.FontBase2;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

/**
 * 
 * PDF/UA Matterhorn Checkpoint 31-016
 * Font program glyph widths shall be specified consistently with font dictionary
 *
 */
public class GlyphWidthCheck extends FontCheck {
	private static final GlyphWidthCheck instance = new GlyphWidthCheck();
	
	/**
	 * Singleton getInstance
	 * @return the shared instance
	 */
	public static GlyphWidthCheck getInstance() {
		return instance;
	}
	
	private GlyphWidthCheck() {
		
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-016";
	}

	@Override
	public void check(FormFieldAnnotation field) throws ConformanceException {
		TextElement tf = field.getField();
		FontBase2 font = tf.getFont();
		
		// Invisible text and fonts that are not embedded are skipped, so they never produce a
		// width failure.
		if (!tf.isInvisibleRenderMode() && font.isEmbedded()) {
			// The outcome rests entirely on isFixedWidth(). Any false result yields the same fixed
			// message, with no glyph or width detail.
			if (field.isFixedWidth() == false) {
				report("Font widths must be the same in both the font dictionary and the embedded font file.", field);
			}
		}
	}

	@Override
	public String getConformanceLevel() {
		return "For one or more glyphs, the glyph width information in the font dictionary and in the embedded font program differ by more than 1/1000 unit.";
	}

}
