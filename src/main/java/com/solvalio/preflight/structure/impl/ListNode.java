/*
 * Node2 wrapper for a StructNode typed as ListAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.ListAware;
import com.solvalio.tb.structure.StructNode;

public class ListNode extends AbstractNode implements ListAware {
	public ListNode(StructNode structNode) {
		super(structNode);
	}
}
