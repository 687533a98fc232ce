/*
 * Node2 wrapper for a StructNode typed as FigureCaptionAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.FigureCaptionAware;
import com.solvalio.tb.structure.StructNode;

public class CaptionNode extends AbstractNode implements FigureCaptionAware {
	public CaptionNode(StructNode structNode) {
		super(structNode);
	}
}
