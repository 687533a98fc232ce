package com.solvalio.tb.content;

import java.util.Iterator;
import java.util.Stack;

/**
 * Walks the element tree depth-first, returning each element before its children.
 */
public class DepthFirstIterator implements Iterator<Element2> {

	/**
	 * One child iterator per open level; the top is the deepest level still being read.
	 */
	private Stack<Iterator<Element2>> stack = new Stack<Iterator<Element2>>();

	public DepthFirstIterator(Iterable<Element2> root) {
		this.stack.push(root.iterator());
	}

	@Override
	public boolean hasNext() {
		// Drained levels are popped only here, so next depends on hasNext being called before it.
		while (!this.stack.isEmpty() && !this.stack.peek().hasNext()) {
			this.stack.pop();
		}
		if (!this.stack.isEmpty() && this.stack.peek().hasNext()) {
			return true;
		}
		return false;
	}

	@Override
	public Element2 next() {
		Element2 element = this.stack.peek().next();
		// Pushing the child iterator before returning makes the following call descend into this
		// element's children first.
		this.stack.push(element.iterator());
		return element;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
