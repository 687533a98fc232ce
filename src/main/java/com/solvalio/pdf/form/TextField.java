package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;

/**
 * A text field.
 */
public interface TextField extends AcroFormField {

	public String getValue();

	public String getRichValue();

	public boolean isMultiline();

	public boolean isRichText();

	/**
	 * Plain and rich text are set by separate methods; getValue and getRichValue read them back.
	 */
	public void setTextValue(String value) throws PDFException;

	public void setRichTextValue(String value) throws PDFException;

	public int getMaxLength();

	public void setMaxLength(int maxLength);

	public String getFieldTypeName();

	public boolean isEmpty();

	public void refresh();

	/**
	 * Writes a value that is still pending into the field dictionary.
	 */
	public void flushPendingValue();
}
