/*
 * Node2 wrapper typed as GroupAware, and so also a ContainerNode; its constructor is protected.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.GroupAware;
import com.solvalio.tb.structure.StructNode;

public class GroupNode extends AbstractNode implements GroupAware {
	protected GroupNode(StructNode structNode) {
		super(structNode);
	}
}
