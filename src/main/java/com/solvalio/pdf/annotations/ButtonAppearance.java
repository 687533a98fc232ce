/*
 * Form field that also reports its current state as a string.
 */
package com.solvalio.pdf.annotations;

public interface ButtonAppearance extends FormField {
	
	public String getState();

}
