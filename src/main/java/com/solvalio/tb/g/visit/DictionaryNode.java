/*
 * Wraps one dictionary met during an object walk so that a visitor can inspect it along with this
 * node's canvas context. It has no children, and for a stream the walker hands this node as parent
 * to the matching StreamNode.
 */
package com.solvalio.tb.g.visit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.content.Canvas;
import com.solvalio.tb.content.CanvasWrapper;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Iterator;

public class DictionaryNode extends CanvasWrapper implements Element2 {
	private PdfDictionary dictionary;

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	public DictionaryNode(PdfDictionary dictionary, Canvas parent) {
		super(parent);
		this.dictionary = dictionary;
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
