package com.solvalio.tb.pdfa.font;

import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;

/**
 * Fix a check issue related to a font
 *
 */
public interface FontFixer {
	/**
	 * Fix the font
	 * 
	 * @param ffa The form field annotation that holds the font to fix
	 * 
	 * @throws ConformanceException If we failed to fix it
	 */
	public void fixFont(FormFieldAnnotation ffa) throws ConformanceException;
}
