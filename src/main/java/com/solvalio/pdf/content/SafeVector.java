/*
 * A Vector whose iterators read elements by index at each step instead of checking for concurrent
 * changes, so the list can be edited during a loop without a ConcurrentModificationException.
 * hasNext compares against the live size, and index errors in next or previous become
 * NoSuchElementException.
 */
package com.solvalio.pdf.content;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

@SuppressWarnings("serial")
public class SafeVector<E> extends Vector<E> {

	public SafeVector() {
		super();
	}

	public SafeVector(Collection<? extends E> c) {
		super(c);
	}

	public SafeVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public SafeVector(int initialCapacity) {
		super(initialCapacity);
	}

	public Iterator<E> iterator() {
		return new Itr();
	}

	private class Itr implements Iterator<E> {
		int cursor = 0;

		int lastReturned = -1;

		public boolean hasNext() {
			return cursor < SafeVector.this.size();
		}

		public E next() {
			try {
				E nxt = SafeVector.this.get(cursor);
				lastReturned = cursor++;
				return nxt;
			}
			catch (IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
		}

		/**
		 * Removing an element before the cursor shifts later ones left, so the cursor steps back
		 * to keep the next element in place. A second remove without a call to next throws
		 * IllegalStateException, and index errors are ignored.
		 */
		public void remove() {
			if (lastReturned == -1)
				throw new IllegalStateException();

			try {
				SafeVector.this.remove(lastReturned);
				if (lastReturned < cursor)
					cursor--;
				lastReturned = -1;
			}
			catch (IndexOutOfBoundsException ignore) {
			}
		}
	}

	public ListIterator<E> listIterator() {
		return listIterator(0);
	}

	public ListIterator<E> listIterator(int index) {
		if (index < 0 || index > size())
			throw new IndexOutOfBoundsException("Index: " + index);
		return new ListItr(index);
	}

	private class ListItr extends Itr implements ListIterator<E> {
		ListItr(int index) {
			super();
			cursor = index;
		}

		public boolean hasPrevious() {
			return cursor != 0;
		}

		public E previous() {
			try {
				int i = cursor - 1;
				E previous = SafeVector.this.get(i);
				cursor = i;
				lastReturned = i;
				return previous;
			}
			catch (IndexOutOfBoundsException e) {
				throw new NoSuchElementException();
			}
		}

		public int nextIndex() {
			return cursor;
		}

		public int previousIndex() {
			return cursor - 1;
		}

		public void set(E o) {
			if (lastReturned == -1)
				throw new IllegalStateException();

			try {
				SafeVector.this.set(lastReturned, o);
			}
			catch (IndexOutOfBoundsException x) {
			}
		}

		/**
		 * Inserts at the cursor and moves past the new element, so the following next returns the
		 * element that came after it.
		 */
		public void add(E o) {
			try {
				SafeVector.this.add(cursor++, o);
				lastReturned = -1;
			}
			catch (IndexOutOfBoundsException x) {
			}
		}
	}
}
