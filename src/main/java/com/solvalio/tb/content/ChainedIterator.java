/*
 * CanvasContext uses this to join its catalog walker and page nodes. hasNext does all the
 * advancing, and next only reads from the current iterator.
 */
package com.solvalio.tb.content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the added iterators one after another.
 */
public class ChainedIterator implements Iterator<Element2> {
	
	private List<Iterator<? extends Element2>> iterators = new ArrayList<Iterator<? extends Element2>>();
	/**
	 * Only grows, moving past drained iterators; an iterator added after draining lands at this
	 * index and is still read.
	 */
	private int index = 0;

	public void add(Iterator<? extends Element2> iterator) {
		this.iterators.add(iterator);
	}
	
	@Override
	public boolean hasNext() {
		while (index < iterators.size() && !iterators.get(index).hasNext()) {
			index++;
		}
		if (index < iterators.size() && iterators.get(index).hasNext()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Element2 next() {
		// Callers must call hasNext first, since only hasNext moves index past empty iterators.
		return iterators.get(index).next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
