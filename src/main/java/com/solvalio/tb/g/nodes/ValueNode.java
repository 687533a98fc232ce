/*
 * Leaf node carrying a byte source for visitors to read through getValue; it has no children.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.tb.content.Context2;
import com.solvalio.tb.content.ElementVisitor;
import com.solvalio.tb.parser.ConformanceException;

public class ValueNode extends ElementNode {
	private ByteSource value;
	
	public ValueNode(Context2 parent, ByteSource value) {
		super(parent);
		this.value = value;
	}
	
	public ByteSource getValue() {
		return value;
	}

	/**
	 * Always 0; nothing in this node varies the level.
	 */
	public int getLevel() {
		return 0;
	}

	@Override
	public void accept(ElementVisitor visitor) throws PDFException, ConformanceException {
		visitor.visit(this);
	}

}
