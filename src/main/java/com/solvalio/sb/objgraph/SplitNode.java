package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;

/**
 * SplitNode is used for an object referenced from two or more pages, none of
 * them at the marker page index. Besides being placed at each of its page
 * indexes, the object is recorded in the graph's last references.
 *
 */
public class SplitNode extends IndexSetNode {

	/**
	 * Callers pass two different indexes, neither of them the marker index.
	 */
	public SplitNode(IndirectObject obj, int a, int b) {
		super(obj, a, b);
	}

	
	/**
	 * If the object is later referenced at the marker page index
	 * 		convert the SplitNode to a UniformNode.
	 * Otherwise just add the index to the node.
	 * 
	 * @param index - page index of the new object reference
	 * @param pageCount - marker page index
	 * @return - a new UniformNode or this node
	 */
	@Override
	public ObjectNode merge(int index, int pageCount) {
		// The node returned is new, and the caller must store it in place of this one.
		if (index == pageCount) {
			return new UniformNode(index, this);
		}
		addIndex(index);
		return this;
	}

	
	/**
	 * 
	 * @param graph
	 */
	@Override
	public void apply(ObjectGraph graph) {
		// Recorded in lastRefs, which is a Set, and also placed on each page's outputs.
		graph.addLastRef(reference);
		
		super.apply(graph);
	}

}
