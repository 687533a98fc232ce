/*
 * Holds a PDF number as a double and writes it in a compact fixed form. Integer accessors truncate
 * the value, and equality compares exact doubles.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PdfNumber extends PdfObject {

	/**
	 * The format gives at most five decimals, drops trailing zeros, uses a period and has no
	 * grouping. For example, 2.0 becomes "2", 1.5 becomes "1.5" and 0.1234567 becomes "0.12346".
	 */
	public static final DecimalFormat FORMAT = new DecimalFormat("0.#####", new DecimalFormatSymbols(Locale.US));

	private double value;
	
	public PdfNumber(double value) {
		this.value = value;
	}
	
	public long getLongValue() {
		return (long) value;
	}

	public double getValue() {
		return value;
	}
	
	@Override
	public int getIntValue() {
		// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int)value;
	}
	
	@Override
	public double getDoubleValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// This is not the written form: 2.0 prints here as "2.0" but is written as "2".
		return Double.toString(value);
	}

	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler securityHandler, int objectNumber, int generation) throws IOException {
		out.write(FORMAT.format(value));
	}
	
	public static void writeValue(PdfContentBase buf, double value) {
		buf.writeString(FORMAT.format(value));
	}

	public static void write(PdfContentBase buf, double value) {
		writeValue(buf, value);
	}

	@Override
	public void write(PdfContentBase buf) {
		writeValue(buf, value);
	}

	@Override
	public boolean equalsValue(PdfObject obj) {
		if (obj instanceof PdfNumber) {
			// Because the comparison uses ==, NaN never equals itself, while 0.0 and -0.0 count as
			// equal.
			if (value == ((PdfNumber)obj).value) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Attributes2 toDictionaryEntry(String name) throws PDFException {
		Attributes2 attributes = new Attributes2("FIXED");
		// KEY is set only when StringUtil.isEmpty rejects name. VAL is always set.
		if (!StringUtil.isEmpty((Object) name)) {
			attributes.setAttribute("KEY", name);
		}
		attributes.setAttribute("VAL", value);
		return attributes;
	}
}
