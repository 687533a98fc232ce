/*
 * An ArrayList of actions that records whether it has changed since its flag was last set false.
 * Owners can test isDirty instead of comparing contents, and reset the flag with setDirty.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.actions.Action2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DirtyArrayList extends ArrayList<Action2> {
	private boolean dirty = false;

	/**
	 * The given list is copied through the ArrayList constructor, not through add, so the new list
	 * starts clean.
	 */
	public DirtyArrayList(List<? extends Action2> c) {
		super(c);
	}

	public DirtyArrayList(List<? extends Action2> c, boolean dirty) {
		super(c);
		this.dirty = dirty;
	}

	public DirtyArrayList(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public void add(int index, Action2 element) {
		dirty = true;
		super.add(index, element);
	}

	@Override
	public boolean add(Action2 e) {
		dirty = true;
		return super.add(e);
	}

	@Override
	public boolean addAll(Collection<? extends Action2> c) {
		dirty = true;
		return super.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends Action2> c) {
		dirty = true;
		return super.addAll(index, c);
	}

	@Override
	public void clear() {
		// Clearing a list that is already empty leaves the flag as it was.
		if (size() > 0)
			dirty = true;
		super.clear();
	}

	@Override
	public Action2 remove(int index) {
		dirty = true;
		return super.remove(index);
	}

	@Override
	public boolean remove(Object o) {
		// Removal by value and the bulk remove and retain calls mark the list only when an element
		// actually went away. add, addAll, set and removal by index always mark it, even when
		// addAll is given an empty collection.
		boolean result = super.remove(o);
		dirty |= result;
		return result;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean result = super.removeAll(c);
		dirty |= result;
		return result;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean result = super.retainAll(c);
		dirty |= result;
		return result;
	}

	@Override
	public Action2 set(int index, Action2 element) {
		dirty = true;
		return super.set(index, element);
	}
}
