package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;

/**
 * Node for an object referenced so far from a single page only
 *
 */
public class SingleNode extends ObjectNode {

	private int index;

	/**
	 * 
	 * @param pole - page index where the object is used.
	 * @param replicaObj - the object to be placed
	 */
	public SingleNode(int pole, IndirectObject replicaObj) {
		super(replicaObj);
		index = pole;
	}

	/**
	 * A reference from the same page leaves this node unchanged. If either page
	 * is the marker page index a UniformNode is returned, otherwise a SplitNode.
	 * 
	 * @param newIndex - page index of the new object reference
	 * @param pageCount - marker page index
	 * @return - this node, a new UniformNode or a new SplitNode
	 */
	@Override
	public ObjectNode merge(int newIndex, int pageCount) {
		// Repeated references from the same page keep the object private to that page.
		if (newIndex == index) {
			return this;
		}
		if (newIndex == pageCount || index == pageCount) {
			// transform to a uniform node
			int bottomIndex = index == pageCount ? newIndex : index;
			return new UniformNode(reference, pageCount, bottomIndex);
		}
		return new SplitNode(reference, index, newIndex);
	}


	@Override
	public void apply(ObjectGraph graph) {
		// An object used by one page is added to that page's inputs, not its outputs.
		graph.addInputAt(index, reference);
	}

}
