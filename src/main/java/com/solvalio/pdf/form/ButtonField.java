/*
 * Exposes what is recorded with a signature (date, location, contact, signer, reason,
 * certification) together with its validity and signed state. It also offers operations to remove
 * the signature, to set and read dictionary entries by key, and to embed validation information.
 */
package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import java.io.IOException;
import java.util.Date;

/**
 * A signature field.
 */
public interface ButtonField extends AcroFormField {

	public Date getSignDate();

	public String getLocation();

	public String getContactInfo();

	public String getSignerName();

	public String getReason();

	public boolean isCertified();

	public String getTypeName();

	public SignatureValidity getValidity();

	public boolean isSigned();

	public boolean removeSignature();

	public void setEntry(String key, String value) throws PDFException;

	public String getEntryString(String key) throws PDFException;

	public boolean hasValueCheck();

	public String getDictionaryValue(String keyValue) throws PDFException;

	public boolean embedValidationInfo() throws PDFException, IOException;
}
