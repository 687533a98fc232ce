/*
 * Node2 wrapper for a StructNode typed as HeadingAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.HeadingAware;
import com.solvalio.tb.structure.StructNode;

public class HeadingNode extends AbstractNode implements HeadingAware {
	public HeadingNode(StructNode structNode) {
		super(structNode);
	}
}
