/*
 * List model over a Vector of PageThumbnail entries. Each change fires the matching
 * ListDataListener event so attached JLists update.
 */
package com.solvalio.rb.g.attachments;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class ThumbnailTableModel extends AbstractListModel {
	private Vector<PageThumbnail> items = new Vector<PageThumbnail>();

	public void itemChanged(int start, int end) {
		fireContentsChanged(this, start, end);
	}

	/**
	 * Disposes every thumbnail before dropping it, then fires one removal event for the whole
	 * range. For example, 3 items fire interval 0..2. An empty model has last = -1 and fires
	 * nothing.
	 */
	public void clear() {
		int last = items.size() - 1;
		for (int idx = 0; idx <= last; idx++) {
			items.get(idx).dispose();
		}

		items.clear();

		if (last >= 0) {
			fireIntervalRemoved(this, 0, last);
		}
	}

	/**
	 * Removes the item without disposing it and returns it to the caller.
	 */
	public Object removeAt(int index) {
		final PageThumbnail item = items.remove(index);
		fireIntervalRemoved(this, index, index);
		return item;
	}

	@Override
	public Object getElementAt(int index) {
		return (Object) items.get(index);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	public void addItem(final PageThumbnail item) {
		int size = items.size();
		items.add(item);

		fireIntervalAdded(this, size, size);
	}

	/**
	 * The index must lie in 0..size, otherwise Vector throws ArrayIndexOutOfBoundsException.
	 */
	public void insertItem(final int index, final PageThumbnail item) {
		items.insertElementAt(item, index);
		fireIntervalAdded(this, index, index);
	}
}
