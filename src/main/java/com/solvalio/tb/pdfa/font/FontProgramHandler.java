/*
 * Declares a single callback that repairs the font of a form field annotation.
 */
package com.solvalio.tb.pdfa.font;

import com.solvalio.tb.g.annotations2.FormFieldAnnotation;

public interface FontProgramHandler {

	void repairFont(FormFieldAnnotation ffa);

}
