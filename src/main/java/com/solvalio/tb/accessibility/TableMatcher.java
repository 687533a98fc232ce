/*
 * Decides whether a Table element's children form an allowed table layout. matches walks a single
 * ListIterator over those children. It first tries a leading Caption followed by rows, and
 * otherwise rows with an optional trailing Caption; in either case nothing may follow. Rows are
 * either plain TR elements or THead, TBody and TFoot groups, and a TR may contain only TH or TD
 * cells. Helpers peek by calling next and step back with previous, so the shared iterator position
 * is what ties them together.
 */
package com.solvalio.tb.accessibility;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.structure.StructNode;

import java.util.ListIterator;

public class TableMatcher extends TagMatcher implements TreeMatcher {
	private StructNode element;

	public TableMatcher(StructNode element, RuleFactory factory) throws PDFException {
		super(factory);
		if(!isTable(element)) {
			throw new IllegalArgumentException();
		}
		this.element = element;
	}

	@Override
	public boolean matches() throws PDFException {
		ListIterator<StructNode> iter = element.getChildren().listIterator();
		// A table with no children fails.
		if(!iter.hasNext()) {
			return false;
		}
		// When the first child is not a Caption, matchCaptionTable steps back, so the rows path
		// starts again from the first child.
		if(matchCaptionTable(iter)) {
			return true;
		}
		if(!iter.hasNext() || !matchRowsTail(iter)) {
			return false;
		}
		return true;
	}

	private boolean matchRowsTail(ListIterator<StructNode> iter) throws PDFException {
		if(!matchRows(iter)) {
			return false;
		}
		if(iter.hasNext()) {
			if(!matchCaption(iter.next())) {
				return false;
			}
		}
		if(iter.hasNext()) {
			return false;
		}
		return true;
	}

	private boolean matchCaption(StructNode caption) throws PDFException {
		if(isCaption(caption)) {
			if(factory.any(caption).matches()) {
				return true;
			}
		}
		return false;
	}

	private boolean matchCaptionTable(ListIterator<StructNode> iter) throws PDFException {
		StructNode caption = iter.next();
		if(!isCaption(caption)) {
			iter.previous();
			return false;
		}
		if(!factory.any(caption).matches()) {
			return false;
		}
		if(!iter.hasNext()) {
			return false;
		}
		if(!matchRows(iter)) {
			return false;
		}
		if(iter.hasNext()) {
			return false;
		}
		return true;
	}

	/**
	 * Peeks at the next child to choose the layout. The caller must ensure a next child exists,
	 * because next throws NoSuchElementException otherwise.
	 */
	private boolean matchRows(ListIterator<StructNode> iter) throws PDFException {
		if(isRow(iter.next())) {
			iter.previous();
			return matchRowSequence(iter);
		} else {
			iter.previous();
			return matchHead(iter);
		}
	}
	
	private boolean matchRowSequence(ListIterator<StructNode> iter) throws PDFException {
		while(iter.hasNext()) {
			StructNode row = iter.next();
			// A non-row ends the sequence and is pushed back for the caller. A TR with no children
			// still matches.
			if(!isRow(row)) {
				iter.previous();
				break;
			}
			if(!matchRow(row)) {
				return false;
			}
		}
		return true;
	}

	private boolean matchRow(StructNode row) throws PDFException {
		for(StructNode cell : row.getChildren()) {
			if(!isCell(cell)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * THead must be followed by TBody groups; an optional TFoot may follow the TBody groups in
	 * either case. Any other first child fails.
	 */
	private boolean matchHead(ListIterator<StructNode> iter) throws PDFException {
		// Example: [THead, TBody, TBody, TFoot] matches. A child left over after the groups stays
		// on the iterator for the caller.
		StructNode child = iter.next();
		if(isTHead(child)) {
			if(!matchHeadBody(child)) {
				return false;
			}
			if(!matchBodies(iter)) {
				return false;
			}
			if(iter.hasNext()) {
				StructNode tFoot = iter.next();
				if(isTFoot(tFoot)) {
					if(!matchFoot(tFoot)) {
						return false;
					}
				} else {
					iter.previous();
				}
			}
		} else if(isTBody(child)) {
			iter.previous();
			if(!matchBodies(iter)) {
				return false;
			}
			if(iter.hasNext()) {
				StructNode tFoot = iter.next();
				if(isTFoot(tFoot)) {
					if(!matchFoot(tFoot)) {
						return false;
					}
				} else {
					iter.previous();
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean matchBodies(ListIterator<StructNode> iter) throws PDFException {
		while(iter.hasNext()) {
			StructNode child = iter.next();
			if(!isTBody(child)) {
				iter.previous();
				break;
			}
			if(!matchBody(child)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only TR elements may appear inside a TBody: the sequence stops at the first non-row, and
	 * that remaining child makes the body fail.
	 */
	private boolean matchBody(StructNode child) throws PDFException {
		ListIterator<StructNode> bodyIter = child.getChildren().listIterator();
		if(!matchRowSequence(bodyIter)) {
			return false;
		}
		if(bodyIter.hasNext()) {
			return false;
		}
		return true;
	}

	private boolean matchHeadBody(StructNode child) throws PDFException {
		ListIterator<StructNode> iter = child.getChildren().listIterator();
		if(!matchRowSequence(iter)) {
			return false;
		}
		if(iter.hasNext()) {
			return false;
		}
		return true;
	}

	private boolean matchFoot(StructNode tFoot) throws PDFException {
		ListIterator<StructNode> iter = tFoot.getChildren().listIterator();
		if(!matchRowSequence(iter)) {
			return false;
		}
		if(iter.hasNext()) {
			return false;
		}
		return true;
	}

}
