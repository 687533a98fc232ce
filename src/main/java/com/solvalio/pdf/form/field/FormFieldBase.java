/*
 * Abstract base for button fields: the constructor hands all arguments to FormField, and
 * getPdfFieldType reports Btn. ListField.createCheckBox passes this same constant when it builds a
 * new widget dictionary.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.rb.document.NamedDestinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResources;

/**
 * Base class for button fields (PDF field type "Btn").
 */

public abstract class FormFieldBase extends FormField {

	public static final String	BUTTON_TYPE	= "Btn";
	public static final String	KEY_4	= "4";
	public static final String	KEY_L	= "l";
	public static final String	KEY_U	= "u";
	public static final String	KEY_N	= "n";
	public static final String	KEY_H = "H";
	public static final String	KEY_8	= "8";
	public static final String	KEY_5	= "5"; //$NON-NLS-1$

	protected FormFieldBase(AcroForm acroForm, FormField parentField, PdfDictionary dict, PageResources resources, int pIndex, int entry,
			NamedDestinations formRes) throws PDFException {
		super(acroForm, parentField, dict, resources, pIndex, entry, formRes);
	}

	/**
	 * Returns the constant without reading the field dictionary.
	 */
	public String getPdfFieldType(){
		return BUTTON_TYPE;
	}

}
