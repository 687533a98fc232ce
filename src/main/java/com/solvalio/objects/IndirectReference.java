package com.solvalio.objects;

import java.io.IOException;

import com.solvalio.pdf.io.ContentWriter;

/**
 * A reference to an object written on its own as an indirect object; inline it is written as
 * "n 0 R".
 */
public class IndirectReference extends PdfObject {
	private PdfObject target;

	public IndirectReference(PdfObject target) {
		this.target = target;
	}

	public PdfObject getTarget() {
		return target;
	}

	@Override
	public void write(ContentWriter out, WriteContext context) throws IOException {
		// Writes only the reference; the number belongs to the object context.resolve returns,
		// allocated on first use, and that object is written by its container's writeObjects.
		out.writeString(context.resolve(this).getNumber(context) + " 0 R");
	}
}
