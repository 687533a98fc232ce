/*
 * PDF real number written as plain decimal text.
 */
package com.solvalio.objects;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.solvalio.pdf.io.ContentWriter;

public class RealObject extends PdfObject {
	
	private double value;

	/**
	 * At least one digit on each side of the point and at most eight after it, with a US point
	 * regardless of the default locale: 3 becomes 3.0 and 0.125 stays 0.125.
	 */
	private static final DecimalFormat numberFormat = new DecimalFormat("0.0#######", new DecimalFormatSymbols(Locale.US));

	public RealObject(double d)
	{
		value = d;
	}

	public double getValue()
	{
		return value;
	}

	public Object getObject()
	{
		return new Double(value);
	}

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		out.writeString(numberFormat.format(value));
	}
}
