package com.solvalio.pdf.form;


/**
 * A list box field.
 */
public interface ListBoxField extends AcroFormField {

	/**
	 * Only canSkipValidation is added; all else comes from AcroFormField.
	 */
	public boolean canSkipValidation();
}
