/*
 * Node2 wrapper for a StructNode typed as ParagraphLike, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.ParagraphLike;
import com.solvalio.tb.structure.StructNode;

public class ParagraphNode extends AbstractNode implements ParagraphLike {
	public ParagraphNode(StructNode structNode) {
		super(structNode);
	}
}
