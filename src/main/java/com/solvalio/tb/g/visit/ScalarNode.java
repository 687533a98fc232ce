/*
 * Wraps one array met during an object walk so that a visitor can inspect it through getScalar
 * with this node's canvas context; it has no children of its own.
 */
package com.solvalio.tb.g.visit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasWrapper;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Iterator;

public class ScalarNode extends CanvasWrapper implements Element2 {
	private PdfArray scalar;

	public PdfArray getScalar() {
		return scalar;
	}

	public ScalarNode(PdfArray array, Canvas parent) {
		super(parent);
		this.scalar = array;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		return Element2.EMPTY;
	}
}
