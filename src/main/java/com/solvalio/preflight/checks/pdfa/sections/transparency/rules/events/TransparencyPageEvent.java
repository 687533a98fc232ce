package com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events;

import com.solvalio.tb.g.annotations.AnnotationContext;
import com.solvalio.tb.event.Event2;

/**
 * Event carrying a page whose transparency use is to be checked.
 */
public interface TransparencyPageEvent extends Event2 {
	
	/**
	 * Get the current page that is being tested.
	 */
	public AnnotationContext getPage();

}
