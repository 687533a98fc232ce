package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;

/**
 * Node for an object referenced from several pages, one of them at the
 * marker page index. Besides being placed at each of its page indexes, the
 * object is recorded in the graph's first references.
 *
 */
public class UniformNode extends IndexSetNode {

	/**
	 * Used when a SingleNode meets its second page and one of the two is the marker index.
	 */
	public UniformNode(IndirectObject obj, int a, int b) {
		super(obj, a, b);
	}

	/**
	 * Copies the split node's indexes and adds the marker index, which the split node did not
	 * hold.
	 */
	public UniformNode(int index, SplitNode node) {
		super(node);
		addIndex(index);
	}

	@Override
	public ObjectNode merge(int index, int pageCount) {
		// Once uniform the node stays uniform. The Set ignores a repeated index.
		addIndex(index);
		return this;
	}
	
	@Override
	public void apply(ObjectGraph graph) {
		// Recorded in firstRefs in addition to each page's outputs. Because firstRefs is a Set,
		// the object is stored once.
		graph.addFirstRef(reference);
		
		super.apply(graph);
	}

}
