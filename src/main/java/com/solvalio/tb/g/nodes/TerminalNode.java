/*
 * Leaf node with no payload: it inherits the empty child iterator from ElementNode and only passes
 * itself to the visitor when accepted.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

public class TerminalNode extends ElementNode implements Element2 {
	public TerminalNode(Context2 parent) {
		super(parent);
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}
	
}
