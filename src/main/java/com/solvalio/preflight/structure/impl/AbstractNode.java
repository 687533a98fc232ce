/*
 * Wraps a StructNode as a Node2 and builds its child nodes on demand, handing each child
 * StructNode and its standard type to StandardElementFactories.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.pdf.PDFException;
import com.solvalio.preflight.structure.model.Node2;
import com.solvalio.preflight.structure.model.NodeVisitor;
import com.solvalio.tb.structure.StandardElementFactories;
import com.solvalio.tb.structure.StructNode;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNode implements Node2 {
	protected StructNode structNode;
	protected List<Node2> children;

	public AbstractNode(StructNode structNode) {
		this.structNode = structNode;
	}

	@Override
	public List<Node2> getChildNodes() throws PDFException {
		// The list is built once and cached, so later calls return the same list; a StructNode
		// with no children yields an empty list.
		if (children == null) {
			children = new ArrayList<Node2>();
			for (StructNode child : structNode.getChildren()) {
				Node2 node = StandardElementFactories.createElementByType(child.getStandardType(), child);
				children.add(node);
			}
		}
		return children;
	}

	@Override
	public void accept(NodeVisitor visitor) {
	}
}
