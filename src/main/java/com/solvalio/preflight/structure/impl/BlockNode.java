/*
 * Node2 wrapper for a StructNode typed as BlockAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.BlockAware;
import com.solvalio.tb.structure.StructNode;

public class BlockNode extends AbstractNode implements BlockAware {
	public BlockNode(StructNode structNode) {
		super(structNode);
	}
}
