package com.solvalio.tb.pdfa.font;

import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

/**
 * This defines the behavior needed to be carried out by a class
 * to determine if a subset font needs to be embedded again.
 *
 */
public interface SubsetRule {
	/**
	 * Used to alter this font.
	 * @param a The annotation to be examined.
	 */
	void check(FormFieldAnnotation a);
}
