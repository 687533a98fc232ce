package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;

/**
 * Records a single object's page usage. merge can replace the node with another kind, so callers
 * must keep the node it returns.
 */
public abstract class ObjectNode {

	/** The object being replicated */
	protected IndirectObject reference;

	public ObjectNode(IndirectObject reference) {
		this.reference = reference;
	}

	/** Called when another reference to the node's object is found.
	 * @param index - position of the new reference
	 * @param pageNum - marker page position
	 * @return - this or a new object node
	 */
	public abstract ObjectNode merge(int index, int pageNum);

	/** Records the node's object in the graph */
	public abstract void apply(ObjectGraph graph);
}
