package com.solvalio.pdf.action;

/**
 * An editor component of a form field that can store its pending edit in the field.
 */
public interface Committable {

	/**
	 * Store the edited value in the field and end editing.
	 */
	public void commitEdit();
}
