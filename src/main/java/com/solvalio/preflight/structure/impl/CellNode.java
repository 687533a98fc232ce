/*
 * Node2 wrapper for a StructNode typed as ParagraphAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.ParagraphAware;
import com.solvalio.tb.structure.StructNode;

public class CellNode extends AbstractNode implements ParagraphAware {
	public CellNode(StructNode structNode) {
		super(structNode);
	}
}
