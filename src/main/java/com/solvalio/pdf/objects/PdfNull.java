/*
 * Represents the PDF null object. It is written as the keyword null in both plain and encrypted
 * output, and it equals any other PdfNull.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

public class PdfNull extends PdfObject {
	/**
	 * NULL takes the value of INSTANCE when the class loads.
	 */
	public static PdfNull INSTANCE = new PdfNull();
	public static final PdfNull NULL = INSTANCE;
	
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler securityHandler, int objectNumber, int generation) throws IOException, PDFException {
		out.write("null");
	}

	@Override
	public void write(PdfContentBase buf) {
		buf.writeString("null");
	}

	@Override
	public boolean equalsValue(PdfObject obj) {
		return (obj instanceof PdfNull);
	}

	@Override
	public Attributes2 toDictionaryEntry(String name) throws PDFException {
		// Null contributes no attributes to a dictionary entry.
		return null;
	}

	@Override
	public String getText() {
		return "null";
	}
}
