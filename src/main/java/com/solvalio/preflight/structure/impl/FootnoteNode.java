/*
 * Node2 wrapper for a StructNode typed as FootnoteAware; its constructor is protected, not public.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.FootnoteAware;
import com.solvalio.tb.structure.StructNode;

public class FootnoteNode extends AbstractNode implements FootnoteAware {
	protected FootnoteNode(StructNode structNode) {
		super(structNode);
	}
}
