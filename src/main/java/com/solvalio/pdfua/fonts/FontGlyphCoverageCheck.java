/*
 * Reports a glyph-coverage failure for a form field whose font is embedded, according to the
 * font's isEmbedded and the annotation's isEmbedded. The shared instance is reached through
 * getInstance.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.font3.FontBase2;

public class FontGlyphCoverageCheck extends FontCheck {
	private static final FontGlyphCoverageCheck INSTANCE = new FontGlyphCoverageCheck();
	
	public static FontGlyphCoverageCheck getInstance() {
		return INSTANCE;
	}
	
	private FontGlyphCoverageCheck() {
	}
	
	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-011";
	}
	
	@Override
	public void check(FormFieldAnnotation fg) throws ConformanceException {
		FontBase2 fb = fg.getField().getFont();
		// Both flags must be true before a report is made. When either is false nothing is
		// reported, including for fonts that are not embedded at all.
		if (fb.isEmbedded() && fg.isEmbedded()) {
			report("Font " + fb.getFontName() + " does not define all referenced glyphs.", fg);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "For a font used by text the font program is embedded but it does not contain glyphs for all of the glyphs referenced by the text used for rendering.";
	}

}
