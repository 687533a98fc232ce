/*
 * Node2 wrapper typed as LeafVisitable, and the only node here whose accept calls the visitor,
 * which resolves to visit(LeafVisitable).
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.LeafVisitable;
import com.solvalio.preflight.structure.model.NodeVisitor;
import com.solvalio.tb.structure.StructNode;

public class LeafNode extends AbstractNode implements LeafVisitable {
	public LeafNode(StructNode structNode) {
		super(structNode);
	}

	@Override
	public
	void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
