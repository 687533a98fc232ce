/*
 * Node2 wrapper for a StructNode typed as SpanAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.SpanAware;
import com.solvalio.tb.structure.StructNode;

public class SpanNode extends AbstractNode implements SpanAware {
	public SpanNode(StructNode structNode) {
		super(structNode);
	}
}
