/*
 * Node2 wrapper for a StructNode typed as PageAware; its constructor is protected, not public.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.PageAware;
import com.solvalio.tb.structure.StructNode;

public class PageNode extends AbstractNode implements PageAware {
	protected PageNode(StructNode structNode) {
		super(structNode);
	}
}
