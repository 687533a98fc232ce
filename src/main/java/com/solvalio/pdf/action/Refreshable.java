package com.solvalio.pdf.action;

/**
 * Single-method callback for objects that can be told to refresh.
 */
public interface Refreshable {
	public void refresh();
}
