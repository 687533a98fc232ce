package com.solvalio.layout2;

import com.solvalio.ib.layout3.Node2;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout.DrawException;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public interface LayoutElement {
	/** Sides on which an element lets content wrap around it. */
	public enum WrapSide {
		LEFT_ONLY, RIGHT_ONLY, LARGEST_SIDE_ONLY, BOTH_SIDES, TOP_BOTTOM, NONE
	}

	/**
	 * Style predicate describing this element.
	 */
	ItemPredicate getStyle();

	/** Allow a ContentVisitor to apply context-dependent behavior. */
	public void accept(ContentVisitor context) throws OfficeException, PDFException;
	
	/** Paint the element. */
	void paint(Graphics2D g) throws LayoutException, DrawException, OfficeException;

	/** Get the page-relative bounds of the element. */
	Rectangle2D getBounds();

	/** Determine if the element should be shown. */
	boolean isVisible();

	/** Determine if the element is a floating element. */
	boolean isFloating();

	/** Determine if the element behavior is specific to some input item. */
	boolean appliesTo(ItemPredicate item);

	/** Get the level of the block in the object model. */
	int getLevel();

	/** Get the wrap mode of the element. */
	WrapSide getWrapMode();

	/** Get the child blocks. */
	List<? extends LayoutElement2> getChildren();

	/** Get the enclosing block. */
	LayoutElement2 getParent();

	/** Determine if the element is a spacer. */
	boolean isSpacer();

	/**
	 * The x offset at which the element is painted.
	 */
	float getOffsetX();

	/**
	 * The y offset at which the element is painted.
	 */
	float getOffsetY();

	/** Set the border properties for the element. */
	void setBorder(Node2 border);

	/** Get the border properties for the element. */
	Node2 getBorder();

	/** Set a background to draw behind the fragment. */
	void setBackground(OffsetBox w);

	/** Get the enclosing model element. */
	LayoutContainer getBlock();

	/** Set the page-relative position. */
	void setPosition(LayoutBox b);

	/** Get the text style of the fragment. */
	TextLayoutProperties getFont();

	/** Get the width of the element. */
	float getWidth();

	
	/** Get the page-relative position. */
	LayoutBox getPosition();
	
	/** Get the height of the element. */
	float getHeight();
}
