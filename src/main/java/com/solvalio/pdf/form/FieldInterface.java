package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import java.util.Vector;

/**
 * A choice field: a list box or a combo box with display and export values.
 */
public interface FieldInterface extends AcroFormField {

	public boolean isCombo();

	public boolean isEdit();

	public boolean isMultiSelect();

	public boolean isSpellCheck();

	public Vector<String> getExportValues();

	public Vector<String> getDisplayValues();

	public Vector<String> getSelectedValues();

	/**
	 * Display and export values come as two separate vectors; getExportValueFor and
	 * getDisplayValueFor look one up from the other.
	 */
	public void setOptions(Vector<String> displayValues, Vector<String> exportValues);

	/**
	 * Unlike setOptions, can fail with PDFException.
	 */
	public void setValues(Vector<String> selectedValues) throws PDFException;

	public String getExportValueFor(String displayValue);

	public String getDisplayValueFor(String exportValue);

	public String getFirstValue();
}
