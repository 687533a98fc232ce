/*
 * Top of a node tree: iterating it yields exactly one child, a new SimpleNode created on each call
 * with this root as its parent context, and accepting it passes the root to the visitor.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.Element2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Collections;
import java.util.Iterator;

public class RootNode extends ElementNode {

	public RootNode(Context2 parent) {
		super(parent);
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

	@Override
	public Iterator<Element2> iterator() {
		return Collections.<Element2>singletonList(new SimpleNode(this)).iterator();
	}

}
