/*
 * Records an embedded font as stored in PFB format by adding a "PFB Font Files" entry to the
 * annotation; as PfbFontCheck's FontFixer, it runs only after that check's segment-header test
 * passes.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.font3.FontBase2;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

/**
 * Reports embedded Type1 fonts that are stored in PFB format.
 *
 */
public class PfbFormatCheck implements FontFixer {


	@Override
	public void fixFont(FormFieldAnnotation annotation) {
		FontBase2 font = annotation.getField().getFont();
		String message = "Font " + font.getFontName() + " is embedded in PFB format which is not valid in PDF.";
		StringBuilder fontName = new StringBuilder();
		
		// The message ends with a space and the fontName builder's contents.
		annotation.addField("PFB Font Files", message + " " + fontName.toString(), true);
	}
}
