/*
 * Combines several selections, one for each start/end position pair on a page, into a single
 * fragment. Text is joined with newlines, quadrilateral lists are concatenated in selection order,
 * and shapes are appended into one GeneralPath. RTF output and runs come only from selections that
 * also implement TextSelectionFragment; any others are left out of those two results.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.pdf.TextSelection;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TextSelectionSet implements TextSelectionFragment {
	List<TextSelection> selections = new ArrayList<TextSelection>();

	/**
	 * Each array contributes p[0] as the start and p[1] as the end; an empty list yields no
	 * selections, and getText then returns an empty string.
	 */
	public TextSelectionSet(List<ContentElement.Position2[]> l, PageText page) {
		Iterator<ContentElement.Position2[]> i = l.iterator();
		while (i.hasNext()) {
			ContentElement.Position2[] p = i.next();
			TextSelection2 selection = new TextSelection2(page, p[0], p[1]);
			selections.add(selection);
		}
	}

	/**
	 * This method is affected by the rotation set on the viewer.
	 */
	@Override
	@Deprecated
	public Vector<Point2D[]> getQuadrilaterals() {
		// Copies the view-space quadrilaterals into a Vector to keep the older return type.
		Vector<Point2D[]> l = new Vector<Point2D[]>();
		l.addAll(getViewQuadrilaterals());
		return l;
	}

	/**
	 * This method is affected by the rotation set on the viewer.
	 */
	@Override
	@Deprecated
	public Shape getSelectionShape() {
		return getViewSelectionShape();
	}

	public int getSelectionCount() {
		return selections.size();
	}

	@Override
	public String getText() {
		StringBuilder b = new StringBuilder();
		for (TextSelection sel : selections) {
			// The separator is added only after something has been written, so selection texts "",
			// "a", "", "b" produce "a\n\nb": no leading newline, but a gap stays for an empty
			// selection in the middle.
			if (b.length() > 0) {
				b.append("\n");
			}
			b.append(sel.getText());
		}
		return b.toString();
	}

	@Override
	public String getText(boolean includeReadingOrder) {
		StringBuilder b = new StringBuilder();
		for (TextSelection sel : selections) {
			if (b.length() > 0) {
				b.append("\n");
			}
			b.append(sel.getText(includeReadingOrder));
		}
		return b.toString();
	}

	@Override
	public void writeRtf(RtfWriter rtfWriter) {
		for (TextSelection sel : selections) {
			if (sel instanceof TextSelectionFragment) {
				((TextSelectionFragment)sel).writeRtf(rtfWriter);
			}
		}
	}

	@Override
	public List<Point2D[]> getPDFQuadrilaterals() {
		List<Point2D[]> l = new ArrayList<Point2D[]>();
		for (TextSelection sel : selections) {
			l.addAll(sel.getPDFQuadrilaterals());
		}
		return l;
	}

	@Override
	public List<Point2D[]> getViewQuadrilaterals() {
		List<Point2D[]> l = new ArrayList<Point2D[]>();
		for (TextSelection sel : selections) {
			l.addAll(sel.getViewQuadrilaterals());
		}
		return l;
	}

	@Override
	public Shape getPDFSelectionShape() {
		GeneralPath p = new GeneralPath();
		for (TextSelection sel : selections) {
			// Passing false keeps each selection's outline as a separate subpath instead of
			// joining it to the previous one with a line.
			p.append(sel.getPDFSelectionShape(), false);
		}
		return p;
	}

	@Override
	public Shape getViewSelectionShape() {
		GeneralPath p = new GeneralPath();
		for (TextSelection sel : selections) {
			p.append(sel.getViewSelectionShape(), false);
		}
		return p;
	}
	
	@Override
	public List<Block> getRuns() {
		List<Block> l = new ArrayList<Block>();
		for (TextSelection sel : selections) {
			if (sel instanceof TextSelectionFragment) {
				l.addAll(((TextSelectionFragment)sel).getRuns());
			}
		}
		return l;
	}	
}
