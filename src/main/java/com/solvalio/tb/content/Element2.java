/*
 * Node of the content tree: each element iterates over its children and takes a visitor through
 * accept. EMPTY is a shared iterator that yields nothing.
 */
package com.solvalio.tb.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.parser.ConformanceException;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface Element2 extends Iterable<Element2> {

	Iterator<Element2> EMPTY = new EmptyIterator();

	void accept(ElementVisitor visitor) throws PDFException, ConformanceException;

	static class EmptyIterator implements Iterator<Element2> {

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public Element2 next() {
			// Keeps the Iterator contract: calling next with nothing left throws
			// NoSuchElementException.
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

}
