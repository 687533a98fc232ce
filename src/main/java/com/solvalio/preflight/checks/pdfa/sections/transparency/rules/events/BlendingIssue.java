package com.solvalio.preflight.checks.pdfa.sections.transparency.rules.events;

import com.solvalio.tb.content.Context2;
import com.solvalio.tb.event.Event2;

/**
 * Event published for a page that uses transparency without a device independent blending
 * colorspace.
 */
public interface BlendingIssue extends Event2 {

	/**
	 * Get the page that this error is on.
	 */
	public Context2 getPage();
	
	/**
	 * Get the error message.
	 */
	public String getMessage();

	/**
	 * Page number of the reported page, taken from its PageInfo.
	 */
	public int getPageIndex();
}
