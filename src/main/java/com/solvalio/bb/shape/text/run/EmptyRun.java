/*
 * A node that holds no data and only dispatches itself to a visitor's visitPage callback.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.b.f.fieldcode.FieldException;
import com.solvalio.bb.text.node.NodeVisitor;
import com.solvalio.bb.text.node.PageNode;

public class EmptyRun implements PageNode {

	@Override
	public void accept(NodeVisitor inspector) throws FieldException {
		inspector.visitPage(this);
	}

	
}
