/*
 * Holds a PDF integer as a long and writes it as plain decimal text, both to content and to
 * encrypted output.
 */
package com.solvalio.pdf.objects;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.crypto.StandardSecurityHandler;

import java.io.IOException;

/**
 * Represents an integer object in a PDF file.
 */
public class PdfInteger extends PdfObject {
	private long value;

	
	/**
	 * Constructor
	 */
	public PdfInteger(long i) {
		value = i;
	}

	/**
	 * @return integer value
	 */
	public long getValue() {
		return value;
	}

	@Override
	public int getIntValue() {
		// Narrows by dropping the high 32 bits, so 4294967297 becomes 1.
		return (int) value;
	}
	
	/** Other name of getIntValue. */
	public int intValue() {
		return getIntValue();
	}

	@Override
	public double getDoubleValue() {
		// Exact only up to a magnitude of 2^53; larger values round.
		return value;
	}
	
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler sh, int lenEncProto, int version) throws IOException, PDFException {
		// The security handler is not used, so numbers go out unencrypted.
		out.writeText(Long.toString(value));
	}

	@Override
	public void write(PdfContentBase cb) throws PDFException {
		cb.appendText(Long.toString(value));
	}
	
	@Override
	public String toString() {
		return Long.toString(value);
	}

	@Override
	public boolean equalsValue(PdfObject obj) {
		if (obj instanceof PdfInteger) {
			// Only another PdfInteger can match; a numeric object of another type gives false.
			return (value == ((PdfInteger) obj).value) ? true : false;
		}

		return false;
	}
	
	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		return null;
	}
}
