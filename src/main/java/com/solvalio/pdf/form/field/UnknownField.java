/*
 * Fills the FormField contract for a field of no recognized type with overrides that do nothing or
 * return fixed values, so the form can hold such a field without reading, writing or scripting its
 * value. Only the constructor passes its arguments on to FormField; every other member leaves
 * state untouched.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.document.NamedDestinations;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnknownField extends FormField {
	private static final String UNKNOWN_DESCRIPTION = "Unknown"; //$NON-NLS-1$
	private static final String UNKOWN_NAME = "Unkown"; //$NON-NLS-1$

	public UnknownField(AcroForm form, FormField parent, PdfDictionary dict, PageResources pageResources,
			int suggestedTabIndex, int rotation, NamedDestinations namedDests) throws PDFException {
		super(form, parent, dict, pageResources, suggestedTabIndex, rotation, namedDests);
	}

	/**
	 * The type name and getFieldType below come from two separate constants, so a change to one
	 * does not change the other.
	 */
	public String getFieldTypeName() {
		return UNKOWN_NAME;
	}

	/**
	 * Always returns false
	 */
	public boolean isEmpty() {
		return false;
	}

	@Override
	protected void setJsDict(Attributes2 jsDict) {
		// Do nothing
	}

	/**
	 * Nothing is written for this field's value, and loadFieldProps below reads nothing back, so
	 * export and import both pass it over.
	 */
	@Override
	protected void writeContent(ContentWriter xfdfWriter) throws PDFException, IOException {
		// Do Nothing
	}

	@Override
	protected void loadFieldProps(Attributes2 fieldProps) throws PDFException {
		// Do Nothing
	}

	@Override
	protected void setJsOption(Attributes2 ele, boolean readOnly) {
		// Do Nothing
	}

	@Override
	protected void appendValueXml(StringBuffer sb, boolean jsSemantics) throws UnsupportedEncodingException {
		// Do Nothing
	}

	@Override
	public String getFieldType() {
		return UNKNOWN_DESCRIPTION;
	}

	/**
	 * With hasValue false and describeType null, callers of these methods see the field as having
	 * no value.
	 */
	@Override
	protected boolean hasValue() {
		return false;
	}

	@Override
	protected String describeType() {
		return null;
	}

	@Override
	protected void refreshValue() throws PDFException {
		// Do Nothing
	}

	@Override
	protected void setJsString(Attributes2 ele, String str) {
		// Do Nothing
	}

	@Override
	protected void applyCalcResult(Attributes2 calcDict, Attributes2 fieldDict) throws PDFException {
		// Do Nothing
	}

	@Override
	protected void applyFormatResult(Attributes2 formatDict, Attributes2 fieldDict, String valueAttrName)
			throws PDFException {
		// Do Nothing
	}

	/**
	 * Child dictionaries are not read here, so no options, defaults or values come from them.
	 */
	@Override
	protected void updateChildDict(FormField field, PdfDictionary childDict) throws PDFException {
		// Do Nothing
	}

	/**
	 * Values passed here are discarded, and nothing in the field's dictionary is changed by this
	 * call.
	 */
	@Override
	protected void setValue(Object newValue) throws PDFException {
		// Do Nothing
	}
}
