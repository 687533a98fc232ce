/*
 * Holds a boolean flag, yet writes nothing in either output form and gives no XML entry, so its
 * flag never reaches the output.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

public class PdfNull2 extends PdfObject {
	public boolean value;
	
	public PdfNull2(boolean value) {
		this.value = value;
	}
	
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler securityHandler, int iObjNum, int iGenNum)
			throws IOException, PDFException {
	}
	
	public boolean getValue() {
		return value;
	}

	/**
	 * Ignores the flag: any two PdfNull2 objects count as equal, whether they hold true or false.
	 */
	@Override
	public boolean equalsValue(PdfObject obj) {
		return obj instanceof PdfNull2;
	}

	@Override
	public void write(PdfContentBase writer) throws PDFException {
	}

	/**
	 * A null result is dropped by callers such as PdfArray.toDictionaryEntry, which adds only
	 * non-null children.
	 */
	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		return null;
	}
}
