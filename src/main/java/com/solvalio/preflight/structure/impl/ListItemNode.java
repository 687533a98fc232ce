/*
 * Node2 wrapper for a StructNode typed as ListItemAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.ListItemAware;
import com.solvalio.tb.structure.StructNode;

public class ListItemNode extends AbstractNode implements ListItemAware {
	public ListItemNode(StructNode structNode) {
		super(structNode);
	}
}
