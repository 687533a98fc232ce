/*
 * Reports the .notdef glyph failure for a form field annotation, with the annotation's
 * hasFontDescriptor deciding when to report. A single instance is shared through getInstance.
 */
package com.solvalio.pdfua.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

public class NotdefGlyphCheck extends FontCheck {
	private static NotdefGlyphCheck INSTANCE = new NotdefGlyphCheck();
	
	private NotdefGlyphCheck() {	
	}
	
	public static NotdefGlyphCheck getInstance() {
		return INSTANCE;
	}

	@Override
	public void check(FormFieldAnnotation form) throws ConformanceException,
			PDFException {
		// A report is made exactly when hasFontDescriptor returns true, and nothing else about the
		// text is inspected.
		if (form.hasFontDescriptor()) {
			report("Text references the .notdef glyph", form);
		}
	}

	@Override
	public String getConformanceLevel() {
		return "One or more characters used in text showing operators reference the .notdef glyph.";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 31-030";
	}

}
