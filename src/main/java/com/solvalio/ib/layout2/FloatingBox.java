/*
 * Places a wrapped element against a frame according to its text layout properties. getOffsetX and
 * getOffsetY choose a position from the alignment and anchor settings. getBounds grows the placed
 * area by the wrap distances so that surrounding text keeps clear of it. The frame is held in rect
 * and can be replaced through setBackground or setPosition, after which every offset is computed
 * against the new frame. Visibility, layering, wrap mode and inline status are read straight from
 * the properties, and Paragraph2 content receives this wrapper as its layout info when it is
 * constructed.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.LayoutContainer;
import com.solvalio.layout2.OffsetBox;
import com.solvalio.layout2.LayoutElement.WrapSide;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout4.Paragraph2;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.geom.Rectangle2D;

public class FloatingBox extends ElementWrapper
{
	private TextLayoutProperties layoutProperties;
	private LayoutBox rect;
	/**
	 * Read only in the paragraph-anchored case of getOffsetY, where a true value leaves a negative
	 * position unclamped.
	 */
	private boolean wrapped;

	public FloatingBox( AbstractBox content, ItemPredicate p, TextLayoutProperties style, LayoutBox newFrame, boolean wrapped)
	{
		super(content, p);
		this.layoutProperties = style;
		this.rect = newFrame;
		this.wrapped = wrapped;
		
		if (content instanceof Paragraph2)
			((Paragraph2) content).setLayoutInfo(this);
	}
	
	@Override
	public Rectangle2D getBounds()
	{
		// For top-and-bottom wrapping, the area starts at x 0 and spans the frame value that
		// getOffsetX also uses as the available width, since no text sits beside the element.
		WrapSide wrap = layoutProperties.getWrapType();
		
		// Example: wrap distances of 5 on every side around a 100 by 50 child give an area 110
		// wide and 60 tall.
		float left = layoutProperties.getDistanceLeft();
		float right = layoutProperties.getDistanceRight();
		float top = layoutProperties.getDistanceTop();
		float bottom = layoutProperties.getDistanceBottom();
		
		// the child's bounds grown by the wrap distances
		if (wrap == WrapSide.TOP_BOTTOM) 
			return new Rectangle2D.Double(0, getOffsetY() - top, rect.getBaselineOffset(), childHeight() + top + bottom);
		
		// The child's area is grown by the wrap distances: the height by top plus bottom, and
		// the width by left plus right.
		return new Rectangle2D.Double(getOffsetX() - left + child.getLeft(), getOffsetY() - top + child.getRight(), childWidth() + left + right, childHeight() + top + bottom);
	}

	private double childHeight()
	{
		return this.child.getBoxHeight();
	}

	private double childWidth()
	{
		return this.child.getBoxWidth();
	}
	
	@Override
	public boolean isVisible()
	{
		return layoutProperties.isWrapEnabled();
	}

	@Override
	public boolean isFloating()
	{
		return layoutProperties.isBehindText();
	}

	@Override
	public int getLevel()
	{
		return layoutProperties.getZOrder();
	}

	@Override
	public WrapSide getWrapMode()
	{
		return layoutProperties.getWrapType();
	}

	@Override
	public float getOffsetX()
	{
		// Centering example: a frame width of 300 and a child 100 wide give x 100. A child wider
		// than the frame starts at 0.
		if (layoutProperties.isHorizontalPositionCenter())
		{
			float width = rect.getBaselineOffset();
			double size = childWidth();
			
			if (size <= width)
				return (float) ((width - size) / 2);
			
			return 0;
		}
		if (layoutProperties.isHorizontalPositionRight())
		{
			float width = rect.getBaselineOffset();
			// For margin or column anchors the right offset is removed first. Example: width 300,
			// right offset 20 and a child 100 wide give x 180.
			if (layoutProperties.isHorizontalAnchorMargin() || layoutProperties.isHorizontalAnchorColumn())
			{
				width -= rect.getRightOffset();
			}
			double size = childWidth();
			if (size <= width)
			{
				return (float) (width - size);
			}
			return 0;
		}

		// Without centering or right alignment, the explicit X position is shifted by the origin
		// of the chosen anchor.
		float x = layoutProperties.getPositionX();
		
		if (layoutProperties.isHorizontalAnchorMargin())
		{
			// Inline elements in a splittable frame measure from the left margin instead of the
			// frame's top offset value.
			if (isSpacer() && rect.canSplit()) 
				x += rect.getMarginLeft();
			else
				x += rect.getTopOffset();
		}
		else if (layoutProperties.isHorizontalAnchorCharacter())
		{
			x += rect.getMarginLeft();			
		}
		else if (layoutProperties.isHorizontalAnchorColumn())
		{
			x += rect.getMargin();
		}
		else if (isSpacer() && rect.canSplit())
			x += rect.getMarginLeft() - rect.getTopOffset();

		return x;
	}

	@Override
	public float getOffsetY()
	{
		// Vertical centering works like horizontal centering, using the parent bottom as the
		// available height and falling back to 0 for a child taller than that.
		if (layoutProperties.isVerticalPositionCenter())
		{
			float height = rect.getParentBottom();
			double size = childHeight();
			
			if (size <= height)
				return (float) ((height - size) / 2);
			
			return 0;
		}
		
		float y = layoutProperties.getPositionY();
		
		if (layoutProperties.isVerticalAnchorMargin())
			if (isSpacer() && rect.canSplit())
				y += rect.getHeight3();
			else if ( layoutProperties.isVerticalPositionBottom() )
				y = (float) (y + rect.getContentBottom() - childHeight());
			else
				y += rect.getLeftMarginWidth();
		else if (layoutProperties.isVerticalAnchorParagraph())
		{
			if (isSpacer() && rect.canSplit())
				if (y < 0)
				{
					if (!wrapped)
					{
						if (isVisible())
						{
							y = 0;
						}
					}
				}
			y += rect.getOffset();
		} else if (isSpacer() && rect.canSplit())
		{
			y += rect.getHeight3();
		}
		else if ( layoutProperties.isVerticalPositionBottom() )
		{
			y += rect.getParentBottom() - childHeight();			
		}

		// keep a visible box inside the frame
		if (isVisible())
		{
			// Example: a parent bottom of 500, a child 80 tall and y 450 give y 420, so the bottom
			// edge meets the frame. Splittable frames are not clamped.
			if (!rect.canSplit() && y + childHeight() > rect.getParentBottom())
			{
				y = (float)(rect.getParentBottom() - childHeight());
			}
		}

		return y;
	}

	@Override
	public boolean isSpacer()
	{
		// Inline elements are the ones treated as spacers, which switches several anchor cases in
		// the offset calculations.
		return layoutProperties.isInline();
	}

	@Override
	public float getWidth()
	{
		return (float) childWidth();
	}

	@Override
	public float getHeight()
	{
		return (float) childHeight();
	}

	@Override
	public void setBackground( OffsetBox col)
	{
		// setBackground and setPosition both replace the frame that the offsets and bounds are
		// measured against.
		this.rect = col;
	}

	@Override
	public LayoutContainer getBlock()
	{
		return rect;
	}

	@Override
	public void setPosition( LayoutBox b)
	{
		this.rect = b;
	}

	@Override
	public TextLayoutProperties getFont()
	{
		return layoutProperties;
	}

	@Override
	public LayoutBox getPosition()
	{
		return rect;
	}

}
