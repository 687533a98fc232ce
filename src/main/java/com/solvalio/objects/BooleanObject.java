/*
 * Wraps a Java boolean as a PDF boolean value, written as the bare keyword true or false.
 */
package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ContentWriter;

public class BooleanObject extends PdfObject
{

    private boolean value;

	public BooleanObject(boolean b) {
		value = b;
	}
	
	public boolean getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// Gives the same text that write emits.
		return new Boolean(value).toString();
	}
	
	public Object getObject() {
		return new Boolean(value);
	}
	
	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		if (value) {
			out.writeString("true");
		} else {
			out.writeString("false");
		}
	}
}
