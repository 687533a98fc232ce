package com.solvalio.sb.indirect;

import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A new object stream (/Type /ObjStm) that packs other objects; its number is assigned with the
 * other objects and its data is filled once the packed objects are numbered.
 */
public class ObjectStreamHolder extends SimpleIndirectObject {
	private final PdfStream stream;

	public ObjectStreamHolder(PdfStream stream, ObjectStore store) {
		// Number 0 until the stream is numbered along with the other objects.
		super(0, store);
		this.stream = stream;
	}

	public PdfStream getStream() {
		return stream;
	}

	@Override
	public ObjectContent getContent() {
		// A new wrapper is made on every call, so two results are never the same object.
		return new ObjectContent() {
			@Override
			public PdfObject getPdfObject() {
				return stream;
			}
		};
	}
}
