/*
 * Declares what an element that carries borders and a background must provide: laying out content,
 * painting onto a Graphics2D, and reporting its size, table position and children. It has no
 * method bodies, so implementers decide every behaviour. Painting is split into a border pass and
 * a background pass, and both may throw LayoutException or OfficeException. accept hands the
 * element to a ContentVisitor and may throw OfficeException or PDFException. Size queries return
 * floats, and row, column and span queries return ints.
 */
package com.solvalio.ib.border;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutElement;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.List;

/**
 * An element that can carry borders and a background.
 */

abstract public interface BorderedElement {
	
	public void appendContent(LayoutBlock layoutBlock);
	
	public float getWidthValue();
	
	public boolean hasNoContent();

	public float getHeightValue();

	/**
	 * Visitor pattern  
	 */
	public void accept(ContentVisitor cv) throws OfficeException, PDFException;
	/**
	 * Paint the border
	 */
	public void paint(Graphics2D g2d) throws LayoutException, OfficeException;
	/**
	 * Unlike paint, this variant takes a row index, a column index and a spanOnly flag, and
	 * declares no checked exceptions.
	 */
	public void paintBorderAt(Graphics2D g2d, boolean spanOnly, int row, int column);
	/**
	 * Paint the background
	 */
	public void paintBackground(Graphics2D g2d) throws LayoutException, OfficeException;

	public float getBoxWidth();

	public float getBoxHeight();
	/**
	 * Returns the cell span if this is a table cell
	 */
	public CellSpan getSpan();
	
	/**
	 * Returns true if any of the borders is set
	 */
	public boolean hasBorder();

	public void addRow(TableRow2 borderElements);

	public int getRowIndex();

	public float getLineWidth();

	public int getColumnIndex();
	public int getRowSpan();
	public int getColumnSpan();

	public float getPadding();

	/**
	 * anyMatch, markMatching, isSplit and hasBlock all take an ItemPredicate; the interface only
	 * fixes which of them return a boolean.
	 */
	public boolean anyMatch(ItemPredicate predicate);

	public boolean isCollapsed();

	public float getLeftMarginWidth();
	public float getRightMarginWidth();

	public boolean isFloating();

	public float getOffset();
	
	public List<? extends AbstractBox> getChildren();

	public void addElement(LayoutElement element);

	public boolean hasChildren();

	public Iterator<LayoutElement> iterateChildren();

	public void invalidateLayout();
	public void refreshLayout();
	public void markMatching(ItemPredicate predicate);

	public boolean isSplit(ItemPredicate predicate);

	public boolean hasBlock(ItemPredicate val);

	public Flowable getStyleInfo();

	public float getMinimumWidth();

	public boolean hasContentOrDecoration();

	public void resetBottomBorders();

	public void resetRightBorders();
	
	
}
