/*
 * Node2 wrapper for a StructNode typed as AnnotatableNode, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.AnnotatableNode;
import com.solvalio.tb.structure.StructNode;

public class AnnotationNode extends AbstractNode implements AnnotatableNode {
	public AnnotationNode(StructNode structNode) {
		super(structNode);
	}

}
