/*
 * Holds one int and writes it inline as its decimal text; it refers to no other object, so
 * writeObjects writes nothing.
 */
package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ContentWriter;

public class IntegerObject extends PdfObject {
	private int value;

	public IntegerObject(int value) {
		this.value = value;
	}

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		out.writeString(Integer.toString(value));
	}
}
