/*
 * Defines what every layout node offers: two visitor entry points, painting onto a Graphics2D,
 * edge setters and getters, box sizes, offsets and margins, wrap segments, predicate queries and
 * its page area. DelegatingElement forwards each of these to a wrapped node, so a method added
 * here needs a forward there or in each of its subclasses.
 */
package com.solvalio.layout2;

import com.solvalio.font2.ObjectVisitor;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public interface LayoutElement2 {
	/**
	 * Content pass; ColumnLayout's version visits its children before calling back for itself.
	 */
	public void accept(ContentVisitor visitor) throws OfficeException, PDFException;
	/**
	 * Second dispatch, for the page passes (positions, page numbers, bookmarks).
	 */
	public void accept(ObjectVisitor visitor);
	public void paint(Graphics2D stamperGraphics) throws LayoutException, OfficeException;

	/**
	 * Edges are set one at a time; ColumnLayout keeps its bottom at top plus content height
	 * through setBottom.
	 */
	public void setLeft(float left);
	public void setTop(float top);
	public void setAscent(float ascent);
	public void setDescent(float descent);
	public void setBottom(float bottom);
	public void setRight(float right);

	public float getLeft();
	public float getRight();
	public float getTopY();
	public float getBottomY();


	public float getMarginLeft();
	public float getBoxWidth();
	public float getBoxHeight();

	public float getLeftMarginWidth();
	public float getRightMarginWidth();
	
	public float getBorderLeft();
	public float getTopOffset();
	public float getPageLeft();

	public float getRightOffset();
	public float getBottom();

	public float getFloatOffsetY();
	public float getAscent();
	public float getDescent();
	public float getBaselineOffset();
	public float getParentBottom();
	public boolean isVisible();
	public boolean isFloating();
	
	public FontRenderContext getLayoutFontRenderContext();
	public boolean fitsHeight();
	public List<Rectangle2D> getRectangles();
	/**
	 * The wrap margins that ColumnLayout.getLines cuts its free spans around.
	 */
	public List<Margins> getSegments();
		
	public boolean anyMatch(ItemPredicate p);
	public boolean hasBlock(ItemPredicate p);
	public boolean isSplit(ItemPredicate p);
	
	public void addBlock(LayoutElement b);
	
	public void setPageArea(LayoutContainer pageArea);
	public LayoutContainer getPageArea();
	
	float getPageHeight();
	float getPageWidth();
	
}
