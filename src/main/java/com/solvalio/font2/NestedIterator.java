/*
 * Walks a tree of layout elements depth first in pre-order. Each container is returned before its
 * contents, and nested contents are flattened into one sequence. advance always looks one element
 * ahead and keeps the suspended parent iterators on a stack.
 */
package com.solvalio.font2;

import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.LayoutElement2;

import java.util.ArrayList;
import java.util.Iterator;

public class NestedIterator implements Iterator<LayoutElement2> {
	private LayoutElement2 nextItem;
	private Iterator<? extends LayoutElement2> currentIterator;
	private ArrayList<Iterator<? extends LayoutElement2>> iteratorStack = new ArrayList<Iterator<? extends LayoutElement2>>();
	
	public NestedIterator(LayoutContainer rootContainer) {
		currentIterator = rootContainer.getContentList().iterator();
		advance();
	}

	@Override
	public boolean hasNext() {
		if (nextItem != null) {
			return true;
		}
		return false;
	}

	@Override
	public LayoutElement2 next() {
		LayoutElement2 returnItem = nextItem;
		if (nextItem != null) {
			advance();
		}
		return returnItem;
	}

	/**
	 * Leaves nextItem null once the tree is exhausted; a null entry in a content list is skipped,
	 * because the loop keeps going while nextItem is null.
	 */
	private void advance() {
		nextItem = null;
		while (nextItem == null) {
			if (currentIterator.hasNext()) {
				nextItem = currentIterator.next();
				if (nextItem instanceof LayoutContainer) {
					iteratorStack.add(currentIterator);
					currentIterator = (((LayoutContainer)nextItem).getContentList()).iterator();
				}
			} else {
				if (iteratorStack.isEmpty()) {
					break;
				}
				currentIterator = iteratorStack.remove(iteratorStack.size() -1);
			}
		}
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
