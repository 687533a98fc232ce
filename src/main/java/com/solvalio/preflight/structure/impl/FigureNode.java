/*
 * Node2 wrapper for a StructNode typed as FigureAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.FigureAware;
import com.solvalio.tb.structure.StructNode;

public class FigureNode extends AbstractNode implements FigureAware {
	public FigureNode(StructNode structNode) {
		super(structNode);
	}
}
