/*
 * Node2 wrapper for a StructNode typed as QuoteAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.QuoteAware;
import com.solvalio.tb.structure.StructNode;

public class QuoteNode extends AbstractNode implements QuoteAware {
	public QuoteNode(StructNode structNode) {
		super(structNode);
	}

}
