/*
 * Declares a callback through which an owner switches a listener on or off.
 */
package com.solvalio.pdf.io2;

public interface ChangeListener2 {
	public void setEnabled(boolean enable);
}
