/*
 * Node2 wrapper for a StructNode typed as ColumnAware; its constructor is protected, not public.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.ColumnAware;
import com.solvalio.tb.structure.StructNode;

public class ColumnNode extends AbstractNode implements ColumnAware {
	protected ColumnNode(StructNode structNode) {
		super(structNode);
	}
}
