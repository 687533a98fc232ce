/*
 * Callbacks for showing, hiding and resetting a tool, plus a shared lock object.
 */
package com.solvalio.pdf.ui;

public interface ToolHandler {

	
	public static final Object LOCK = new Object();
	
	public void onShow();

	public void onHide();

	public void onReset();
}
