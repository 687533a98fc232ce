/*
 * Adds a string value to the form field, along with calls that apply calculation and format
 * results given as attribute sets, and a test for skipping validation.
 */
package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.xml.Attributes2;

/**
 * A check box field.
 */
public interface CheckBoxField extends AcroFormField {

	public String getValue();

	public boolean hasValue();

	public void setValue(String value) throws PDFException;

	public void applyCalcResult(Attributes2 calc, Attributes2 value) throws PDFException;

	public void applyFormatResult(Attributes2 format, Attributes2 value, String dataGrid) throws PDFException;

	public boolean canSkipValidation();
}
