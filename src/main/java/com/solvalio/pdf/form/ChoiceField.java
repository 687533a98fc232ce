/*
 * Adds a chosen value, the option labels with their values, and an export value to the form field.
 * It also lets the field be filled from a widget source and its dictionary be built as attributes.
 */
package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.xml.Attributes2;
import java.util.Vector;

/**
 * A field with a list of options of which one is chosen.
 */
public interface ChoiceField extends AcroFormField {

	public String getValue();

	public void setValue(String v) throws PDFException;

	public void selectByValue(String v) throws PDFException;

	public Vector<String> getOptions();

	public Vector<String> getOptionValues();

	public String getExportValue();

	public boolean isEmpty();

	public void applyWidgetSource(FieldWidget buttonSource) throws PDFException;

	public Attributes2 buildDictionary() throws PDFException;
}
