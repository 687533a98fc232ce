/*
 * Node2 wrapper typed as TableAware, and so a ContainerNode, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.TableAware;
import com.solvalio.tb.structure.StructNode;

public class TableNode extends AbstractNode implements TableAware {
	public TableNode(StructNode structNode) {
		super(structNode);
	}
}
