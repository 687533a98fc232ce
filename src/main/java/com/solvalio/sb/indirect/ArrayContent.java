package com.solvalio.sb.indirect;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;

/**
 * Array content. Works on a deep copy, so renumbering does not touch the source document.
 */
public class ArrayContent extends DocumentVisitor {
	protected PdfArray array;

	public ArrayContent(PdfArray array) {
		// The copy is taken once, here. resolve() rewrites references in the copy only, so the
		// caller's array keeps its old numbers.
		this.array = (PdfArray) array.duplicate();
	}

	public PdfArray getArray() {
		return array;
	}

	@Override
	public PdfContainer getContainer() {
		return array;
	}
}
