/*
 * Node2 wrapper for a StructNode typed as HeaderAware; its children come from the inherited
 * structNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.HeaderAware;
import com.solvalio.tb.structure.StructNode;

public class HeaderNode extends AbstractNode implements HeaderAware {
	private StructNode node;

	public HeaderNode(StructNode structNode) {
		super(structNode);
	}
}
