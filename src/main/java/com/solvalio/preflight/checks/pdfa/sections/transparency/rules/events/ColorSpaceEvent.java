package com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events;

import com.solvalio.tb.event.Event2;
import com.solvalio.tb.parser.ErrorHandler;

/**
 * Event carrying a message, an error handler and a page index for a colorspace problem.
 */
public interface ColorSpaceEvent extends Event2 {
	/**
	 * Get the message text.
	 */
	public String getText();
	
	/**
	 * Get the error handler.
	 */
	public ErrorHandler getElement();
	
	/**
	 * Get the page index.
	 */
	public int getPageIndex();

}
