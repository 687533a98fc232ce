/*
 * Wraps one stream met during an object walk so that a visitor can inspect it through getStream.
 * ObjectWalker creates it after the stream's DictionaryNode and uses that node as its parent. It
 * has no children.
 */
package com.solvalio.tb.g.visit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasWrapper;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Iterator;

public class StreamNode extends CanvasWrapper implements Element2 {
	private PdfStream stream;

	public PdfStream getStream() {
		return stream;
	}

	public StreamNode(PdfStream stream, Canvas parent) {
		super(parent);
		this.stream = stream;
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
