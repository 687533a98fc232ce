package com.solvalio.layout2;

import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout3.Node2;
import com.solvalio.engine.query.ItemPredicate;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Box that holds child layout elements and answers size, style and fit queries for them.
 */
public interface LayoutContainer extends LayoutElement2 {
	public List<? extends LayoutElement2>getChildren();
	public List<? extends LayoutElement2>getContentList();
	public boolean hasNoContent();
	
	public boolean isCollapsed();
	
	public float getOffset();
	public float getHeight3();
	public float getMargin();
	public Rectangle2D getBounds();
	
	/**
	 * The argument is the minimum line height; some implementations ignore it and return no lines.
	 */
	public List<FrameBounds> getLines(float lineHeight);
	public float getBoundsLeft();
	
	public Flowable getStyleInfo();
	
	public boolean canSplit();

	public boolean fitsPage();
	
	public float getFreeSpaceBelow();
	
	public Node2 getStyle(ItemPredicate p);
	public void setStyle(ItemPredicate p, Node2 n);
	public float getContentBottom();
	
	/**
	 * Return the horizontal offset of this element relative to the given
	 * ancestor box.
	 */
	public float offsetXFrom(LayoutBox parent);
	
	/**
	 * Return the vertical offset of this element relative to the given
	 * ancestor box.
	 */
	public float offsetYFrom(LayoutBox parent);
	
	public boolean isVisible2();
}
