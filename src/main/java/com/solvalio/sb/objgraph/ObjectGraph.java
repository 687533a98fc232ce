package com.solvalio.sb.objgraph;

import com.solvalio.sb.indirect.IndirectObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents all dependencies as defined to each {@link PageNode}.
 * 
 * This class provides a central place to store data related to page and object
 * dependencies and handles looping over the collected page nodes.
 *
 */
public class ObjectGraph {

	/**
	 * Page nodes in page order.
	 */
	private PageNode[] objects;


	/** Objects recorded by UniformNodes */
	private Set<IndirectObject> firstRefs = new HashSet<IndirectObject>();

	/**
	 * Objects recorded by SplitNodes. Each object is only added to the set once.
	 */
	private Set<IndirectObject> lastRefs = new HashSet<IndirectObject>();


	public ObjectGraph(List<PageNode> pageNodes) {
		// Copies the list into an array so pages can be reached by index. An index outside 0 to
		// size-1 throws ArrayIndexOutOfBoundsException.
		objects = new PageNode[pageNodes.size()];
		Iterator<PageNode> iter = pageNodes.iterator();
		int index = 0;
		while (iter.hasNext()) {
			objects[index++] = iter.next();
		}

		// Replaces the set made by the field initializer with another empty set. Nothing has been
		// added at this point.
		lastRefs = new HashSet<IndirectObject>();
	}

	public void addInputAt(int index, IndirectObject obj) {
		objects[index].addInput(obj);
	}

	public void addOutputAt(IndirectObject obj, int index) {
		objects[index].addOutput(obj);
	}

	public void addLastRef(IndirectObject obj) {
		lastRefs.add(obj);
	}

	public void addFirstRef(IndirectObject obj) {
		firstRefs.add(obj);
	}

	public List<IndirectObject> getLastRefs() {
		// Returns an unmodifiable snapshot taken from a HashSet, so its order is unspecified.
		return Collections.unmodifiableList(new ArrayList<IndirectObject>(lastRefs));
	}

	public List<IndirectObject> getFirstRefs() {
		return Collections.unmodifiableList(new ArrayList<IndirectObject>(firstRefs));
	}


	/**
	 * Cursor for iteration over the sequence of page nodes
	 */
	public class NodeCursor {
		private int position;
		
		private NodeCursor () {
			this.position = 0;
		}
		
		public boolean hasNext() {
			return position < objects.length;
		}
		
		/**
		 * Calling this with hasNext false throws ArrayIndexOutOfBoundsException.
		 */
		public PageNode next() {
			return objects[position++];
		}
		
	}
	
	public NodeCursor newCursor() {
		return new NodeCursor();
	}
	
	/** Returns the page node at the given position */
	public PageNode getNode(int posit) {
		return objects[posit];
	}

}
