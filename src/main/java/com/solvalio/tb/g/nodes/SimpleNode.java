/*
 * Leaf node with no payload and no children; it only hands itself to the visitor, and RootNode
 * creates one as its single child.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

public class SimpleNode extends ElementNode {

	public SimpleNode(Context2 parent) {
		super(parent);
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

}
