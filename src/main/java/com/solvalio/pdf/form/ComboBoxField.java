package com.solvalio.pdf.form;


/**
 * A combo box field.
 */
public interface ComboBoxField extends AcroFormField {

	/**
	 * Same pair of queries as CheckBoxField: hasValue and canSkipValidation.
	 */
	public boolean hasValue();

	public boolean canSkipValidation();
}
