/*
 * Node2 wrapper for a StructNode typed as NoteAware, with children built by AbstractNode.
 */
package com.solvalio.preflight.structure.impl;

import com.solvalio.preflight.structure.model.NoteAware;
import com.solvalio.tb.structure.StructNode;

public class NoteNode extends AbstractNode implements NoteAware {
	public NoteNode(StructNode structNode) {
		super(structNode);
	}
}
