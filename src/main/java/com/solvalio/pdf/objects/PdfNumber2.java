/*
 * Wraps a Java int as a PDF integer object: it writes the number as decimal text through both
 * writers, compares by value for equality and ordering, and exports an INT XML entry. The
 * accessors all return the same int, widened to long or double where the return type asks.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

public class PdfNumber2 extends PdfObject implements Comparable<PdfNumber2> {
	private int value;
	
	public PdfNumber2(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getNumber() {
		return value;
	}

	public int intValue() {
		return value;
	}

	public long getLongValue() {
		return value;
	}

	@Override
	public int getIntValue() {
		return value;
	}

	@Override
	public double getDoubleValue() {
		return value;
	}

	/**
	 * Integers are not encrypted, so the handler and object numbers go unused; for example, -42 is
	 * written as the text -42.
	 */
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler securityHandler, int iObjNum, int iGenNum)
			throws IOException, PDFException {
		out.writeText(Integer.toString(value));
	}
	
	@Override
	public void write(PdfContentBase writer) throws PDFException {
		writer.writeString(Integer.toString(value));
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	/**
	 * Compare by value with another integer object.
	 */
	@Override
	public boolean equalsValue(PdfObject obj) {		
		// Only another PdfNumber2 can match, so a number of some other class with the same value
		// gives false.
		if (obj instanceof PdfNumber2)
			if (value == ((PdfNumber2) obj).value)
				return true;
			else
				return false;
		else
			return false;
	}
	
	@Override
	public Attributes2 toDictionaryEntry(String key) {
		Attributes2 a = new Attributes2("INT");
		
		// KEY is set only when the key is not empty by StringUtil.isEmpty, while VAL is always
		// set.
		if (!StringUtil.isEmpty((Object) key))
			a.setAttribute("KEY", key);
		
		a.setAttribute("VAL", value);
		
		
		return a;
	}
	
	/**
	 * Compares with < and == instead of subtracting, so Integer.MIN_VALUE against 1 gives -1
	 * rather than an overflowed difference.
	 */
	@Override
	public int compareTo(PdfNumber2 val) {
		return value < val.value ? -1 : (value == val.value ? 0 : 1);
	}
}
