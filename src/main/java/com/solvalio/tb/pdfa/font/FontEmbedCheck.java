package com.solvalio.tb.pdfa.font;

import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

/**
 * Verify that a form field annotation (FormFieldAnnotation) uses an embedded font.
 * 
 */
public interface FontEmbedCheck {
	/**
	 * Reports through the annotation whether its font is, or could be, embedded.
	 */
	public void checkEmbedding(FormFieldAnnotation ffa) throws ConformanceException;
}
