/*
 * Node2 wrapper for a StructNode typed as CaptionAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.CaptionAware;
import com.solvalio.tb.structure.StructNode;

public class LinkNode extends AbstractNode implements CaptionAware {
	public LinkNode(StructNode structNode) {
		super(structNode);
	}
}
