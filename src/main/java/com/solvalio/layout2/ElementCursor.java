/*
 * Steps through a list of suppliers, holding one current node and skipping any that are exhausted.
 * hasCurrent and advance both move the cursor on. clone and restoreFrom copy the position by
 * iterator index and clone the current node, so a trial layout can be rewound without touching the
 * shared list.
 */
package com.solvalio.layout2;

import com.solvalio.ib.layout3.Node2;

import java.util.List;
import java.util.ListIterator;

public class ElementCursor<T extends Node2>  {
	private List<? extends Supplier<T>> items;
	private ListIterator<? extends Supplier<T>> iterator;
	/**
	 * Null once every item is used up or the list was empty.
	 */
	private T current;

	public ElementCursor(List<? extends Supplier<T>> items) {
		this.items = items;
		this.iterator = items.listIterator();
		if (iterator.hasNext()) {
			// The first node is created eagerly; an empty list leaves current null.
			this.current = iterator.next().get();
		}
	}

	public boolean hasCurrent() {
		advance();

		if (current != null) {
			return true;
		} else {
			return false;
		}
	}

	public T advance() {

		while (current != null) {

			if (!current.isExhausted()) {
				return current;
			}

			// An exhausted node is replaced by the next supplier's node. With A exhausted and B
			// not, one call returns B. At the end, current becomes null and stays null.
			if (iterator.hasNext()) {
				current = iterator.next().get();
				continue;
			} else {
				current = null;
				return null;
			}

		}

		return null;
	}

	@Override
	public ElementCursor<T> clone() {
		return new ElementCursor<T>(this);
	}

	private ElementCursor(ElementCursor<T> copy) {

		this.items = copy.items;
		// A new iterator at the same index over the shared list; the current node is cloned, so
		// progress on the copy does not leak back.
		this.iterator = items.listIterator(copy.iterator.nextIndex());
		if (copy.current != null) {
			this.current = (T) copy.current.clone();
		}
	}

	public void restoreFrom(ElementCursor<T> saved) {
		this.items = saved.items;
		// The iterator is rebuilt from the saved index rather than shared with the saved cursor.
		this.iterator = items.listIterator(saved.iterator.nextIndex());
		// If saved has no current element, this cursor has none either.
		if (saved.current != null) {
			this.current = (T) saved.current.clone();
		} else {
			this.current = null;
		}
	}
}
