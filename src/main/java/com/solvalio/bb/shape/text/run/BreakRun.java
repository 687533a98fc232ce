/*
 * A node that holds no data and only dispatches itself to a visitor's visitGroup callback.
 */
package com.solvalio.bb.shape.text.run;

import com.solvalio.bb.b.f.fieldcode.FieldException;
import com.solvalio.bb.text.node.GroupNode;
import com.solvalio.bb.text.node.NodeVisitor;

public class BreakRun implements GroupNode {


	@Override
	public void accept(NodeVisitor inspector) throws FieldException {
		inspector.visitGroup(this);
	}
	
}
