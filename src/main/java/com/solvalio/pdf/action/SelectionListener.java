/*
 * A single callback, execute, taking no arguments and returning nothing.
 */
package com.solvalio.pdf.action;

public interface SelectionListener {
	public void execute();
}
