package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

/***
 * Represents a PDF Boolean-type object.
 *
 */
public class PdfBoolean extends PdfObject {
	private boolean value;
	
	/**
	 * Shared instances are public and non-final, so the fields can be reassigned.
	 */
	public static PdfBoolean TRUE = new PdfBoolean(true);
	public static PdfBoolean FALSE = new PdfBoolean(false);
	
	/**
	 * Initializes object to the given boolean value.
	 * @param v - Value
	 */
	public PdfBoolean(boolean v) {
		value = v;
	}
	
	public boolean getValue() {
		return value;
	}
	
	/**
	 * Converts this PDF boolean object to a string representation.
	 */
	@Override
	public String toString() {
		return Boolean.valueOf(value).toString();
	}
	
	/**
	 * Writes this boolean to the specified stream.
	 * @throws IOException
	 * @throws PDFException
	 */
	@Override
	public void writeEncrypted(ContentWriter pdfOut, StandardSecurityHandler encryptor, int objNum, int genNum) throws IOException, PDFException {
		if (value)
			pdfOut.write("true");
		else
			pdfOut.write("false");
	}
	/**
	 * Writes this boolean to the specified content stream.
	 * @param content Content stream
	 */
	@Override
	public void write(PdfContentBase content) {
		if (value)
			content.append("true");
		else
			content.append("false");
	}
	
	@Override
	public boolean equalsValue(PdfObject obj) {
		if (obj instanceof PdfBoolean)
			return value == ((PdfBoolean)obj).value ? true : false;
		
		return false;
	}

	/**
	 * Converts this PdfBoolean to an XML representation.
	 * @param key Entry key
	 * @return XML representation
	 * @throws PDFException
	 */
	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		Attributes2 attrs = new Attributes2("BOOL");
		attrs.put("KEY", key);
		// Stored as a Boolean object under the VAL attribute.
		attrs.put("VAL", Boolean.valueOf(value));
		return attrs;
	}
}
