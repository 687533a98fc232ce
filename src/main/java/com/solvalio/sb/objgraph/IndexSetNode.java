package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The IndexSetNode is used to abstract common functionality between the UniformNode
 * and SplitNode. In both of these derived classes the referenced objects must be
 * placed at the positions indicated by the indexes attribute.
 *
 */
public abstract class IndexSetNode extends ObjectNode {

	/**
	 * The indexes of all the pages which use the object associated with this node.
	 */
	private Set<Integer> indexes;

	/**
	 * Each node keeps track of all the page indexes which it's member object is
	 * used by. These indexes specify the positions where the object is needed.
	 * 
	 * Only unique values are allowed in the indexes collection. The duplicate entries
	 * aren't useful and are ignored.
	 */
	public IndexSetNode(IndirectObject obj, int a, int b) {
		// Passing two equal indexes leaves one entry, because a Set drops duplicates.
		super(obj);
		indexes = new HashSet<Integer>();
		indexes.add(a);
		indexes.add(b);
	}

	/**
	 * Copy already merged indexes
	 * @param node
	 */
	public IndexSetNode(IndexSetNode node) {
		super(node.reference);
		// Takes a new set, so later addIndex calls on the copy do not change the source node.
		indexes = new HashSet<Integer>(node.indexes);
	}

	public void addIndex(int index) {
		indexes.add(index);
	}

	@Override
	public void apply(ObjectGraph graph) {
		Iterator<Integer> iter = indexes.iterator();
		while (iter.hasNext()) {
			int indx = iter.next();
			// Adds the object to the outputs of every page that uses it. Each index must be within
			// the graph's page array.
			graph.addOutputAt(reference, indx);
		}
	}
	


}
