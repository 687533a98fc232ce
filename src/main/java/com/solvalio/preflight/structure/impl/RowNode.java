/*
 * Node2 wrapper for a StructNode typed as LinkAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.LinkAware;
import com.solvalio.tb.structure.StructNode;

public class RowNode extends AbstractNode implements LinkAware {
	public RowNode(StructNode structNode) {
		super(structNode);
	}
}
