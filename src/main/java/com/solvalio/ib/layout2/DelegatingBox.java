/*
 * Decorator base for boxes: every method it overrides forwards to the wrapped box. Geometry,
 * metrics, flags and layout state therefore live in the inner box. A subclass overrides only what
 * it changes, such as painting or visiting. Setters like setWidth, setTop or setHidden change the
 * inner box in place, and the wrapper keeps no copy of any coordinate. The settings passed to the
 * superclass are not read by any of the forwarded methods.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.Margins;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.layout.frame.FrameContext;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class DelegatingBox extends BaseBox
{
	/**
	 * Must be non-null, since each forwarded call dereferences it. It is private and set only in
	 * the constructor.
	 */
	private BaseBox inner;

	/**
	 * The settings passed here belong to the wrapper and may differ from the inner box's settings;
	 * BackgroundBox passes null.
	 */
	protected DelegatingBox(BaseBox inner, LayoutSettings settings)
	{
		super(settings);
		this.inner = inner;
	}
	
	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException
	{
		// Subclasses call super.paint to draw the inner box after or before their own drawing, as
		// the background and stack wrappers do.
		inner.paint(g);
	}

	@Override
	protected Shape getShape()
	{
		// Exposing the inner outline lets a subclass paint within the exact shape of the wrapped
		// box.
		return inner.getShape();
	}

	@Override
	public boolean contains(ItemPredicate p)
	{
		return inner.contains(p);
	}

	@Override
	public boolean isSplittable()
	{
		return inner.isSplittable();
	}

	@Override
	public float getSpacing()
	{
		return inner.getSpacing();
	}

	@Override
	public float getAscent()
	{
		return inner.getAscent();
	}

	@Override
	public float getDescent()
	{
		return inner.getDescent();
	}

	@Override
	public List<? extends LayoutItem> getChildBoxes()
	{
		return inner.getChildBoxes();
	}

	@Override
	public int getLineCount()
	{
		return inner.getLineCount();
	}

	@Override
	public boolean isHidden()
	{
		return inner.isHidden();
	}

	@Override
	public void setHidden(boolean b)
	{
		inner.setHidden(b);
	}

	@Override
	public boolean isBreakable()
	{
		return inner.isBreakable();
	}

	@Override
	public void setLayoutSettings(LayoutSettings layoutCache)
	{
		// New settings are handed to the inner box, so its later layout results reflect them and
		// the wrapper's own settings stay unchanged.
		inner.setLayoutSettings(layoutCache);
	}

	@Override
	public int getIndex()
	{
		return inner.getIndex();
	}

	@Override
	public boolean isLast()
	{
		return inner.isLast();
	}

	@Override
	public FrameContext getFrame()
	{
		return inner.getFrame();
	}

	@Override
	public void setPageHeight(float pageHeight)
	{
		inner.setPageHeight(pageHeight);
	}

	@Override
	public void setMarginOffset(float marginOffset)
	{
		inner.setMarginOffset(marginOffset);
	}

	@Override
	public void setTop(float marginOffset)
	{
		// Position and size setters reach only the inner box, so getters on the wrapper report the
		// new values at once.
		inner.setTop(marginOffset);
	}

	@Override
	public void setSpacingBottom(float spacingBottom)
	{
		inner.setSpacingBottom(spacingBottom);
	}

	@Override
	public void setWidth(float width)
	{
		inner.setWidth(width);
	}

	@Override
	public void setHeight(float height)
	{
		inner.setHeight(height);
	}

	@Override
	public float getLeft()
	{
		return inner.getLeft();
	}

	@Override
	public float getContentLeft()
	{
		return inner.getContentLeft();
	}

	@Override
	public float getTop()
	{
		return inner.getTop();
	}

	@Override
	public float getContentTop()
	{
		return inner.getContentTop();
	}

	@Override
	public boolean isPositioned()
	{
		return inner.isPositioned();
	}

	@Override
	public float getWidth()
	{
		return inner.getWidth();
	}

	@Override
	public float getHeight()
	{
		return inner.getHeight();
	}

	@Override
	public float getRight()
	{
		return inner.getRight();
	}

	@Override
	public float getBottom()
	{
		return inner.getBottom();
	}

	@Override
	public float getParentRight()
	{
		return inner.getParentRight();
	}

	@Override
	public float getParentBottom()
	{
		return inner.getParentBottom();
	}

	@Override
	public FontRenderContext getFontRenderContext()
	{
		// Text measurements use the inner box's render context, so wrapping does not change how
		// glyphs are measured.
		return inner.getFontRenderContext();
	}

	@Override
	public boolean matchesFirst(ItemPredicate predicate)
	{
		return inner.matchesFirst(predicate);
	}

	@Override
	public boolean matchesLast(ItemPredicate predicate)
	{
		return inner.matchesLast(predicate);
	}

	@Override
	public boolean isFull()
	{
		return inner.isFull();
	}

	@Override
	public float getAvailableHeight()
	{
		return inner.getAvailableHeight();
	}

	@Override
	public float getAvailableWidth()
	{
		return inner.getAvailableWidth();
	}

	@Override
	public float getTopOffset()
	{
		return inner.getTopOffset();
	}

	@Override
	public float getHorizontalMargin()
	{
		return inner.getHorizontalMargin();
	}

	@Override
	public float getMarginTop()
	{
		return inner.getMarginTop();
	}

	@Override
	public float getSpacingTop()
	{
		return inner.getSpacingTop();
	}

	@Override
	public float getSpacingBottom()
	{
		return inner.getSpacingBottom();
	}

	@Override
	public float getSpacingLeft()
	{
		return inner.getSpacingLeft();
	}

	@Override
	public float getSpacingRight()
	{
		return inner.getSpacingRight();
	}

	@Override
	public float getBaseline()
	{
		return inner.getBaseline();
	}

	@Override
	public List<Rectangle2D> getExclusions()
	{
		return inner.getExclusions();
	}

	@Override
	public List<Margins> getSegments()
	{
		return inner.getSegments();
	}

}
