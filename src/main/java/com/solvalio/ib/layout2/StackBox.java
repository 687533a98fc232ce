/*
 * Vertical stack of layout blocks. addItem sets each block's top to the running total and then
 * adds its height, so blocks sit one below another in insertion order. The bottom is unbounded,
 * and getBounds and getLines describe the free region below the last block. Visiting walks the
 * blocks in order and then reports the stack itself as a link run.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.AbstractBox;
import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.FrameBounds;
import com.solvalio.layout2.LayoutBox;
import com.solvalio.layout2.Margins;
import com.solvalio.engine.query.ItemPredicate;
import com.solvalio.ib.layout3.Flowable;
import com.solvalio.ib.layout4.LayoutBlock;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StackBox extends LayoutBox
{
	/**
	 * Insertion order is also layout order. The field is package-visible, so code in the same
	 * package can read it directly.
	 */
	List<LayoutBlock> children = new ArrayList<LayoutBlock>();
	/**
	 * Sum of the heights of the blocks added so far, which is also the top of the next block.
	 */
	private double totalHeight = 0;

	/**
	 * @param parent the enclosing box
	 * @param pageWidth the width of the stack
	 * @param spliceEdge the height of the stack
	 */
	public StackBox(LayoutBox parent, float pageWidth, float spliceEdge)
	{
		super(0, pageWidth, 0, spliceEdge, spliceEdge, pageWidth, parent);
	}

	@Override
	public boolean hasNoContent()
	{
		return children.isEmpty();
	}

	@Override
	public boolean isCollapsed()
	{
		return false;
	}

	@Override
	public boolean anyMatch(ItemPredicate p)
	{
		return false;
	}

	/**
	 * Places the block below the blocks added so far.
	 */
	public void addItem( LayoutBlock v)
	{
		children.add(v);
		
		// Example: blocks 20 and 30 tall get tops 0 and 20, leaving a total of 50. The total keeps
		// each height as it was read when the block was added.
		v.setTop((float) totalHeight);
		
		totalHeight += v.getHeight();
	}

	@Override
	public float getParentBottom()
	{
		// Both bottoms are unbounded, so the stack never reports running out of vertical space.
		return Float.MAX_VALUE;
	}

	@Override
	public float getBottom()
	{
		return Float.MAX_VALUE;
	}

	@Override
	public List<? extends AbstractBox> getChildren()
	{
		return children;
	}

	@Override
	public Flowable getStyleInfo()
	{
		if (!children.isEmpty())
			return children.get(children.size() - 1).getParentLayout();

		return null;
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException, PDFException
	{
		for (LayoutBlock element : children)
		{
			element.accept(v);			
		}
		
		v.visitLinkRun(this);
	}

	@Override
	public List<FrameBounds> getLines(float pageWidth)
	{
		List<FrameBounds> bounds = new ArrayList<FrameBounds>();
		// The free area is returned as a single region rather than split per line.
		Rectangle2D rect = getBounds();
		
		FrameBounds tmp = new FrameBounds();
		tmp.bounds = rect;
		bounds.add(tmp);
		return bounds ;
	}

	@Override
	public Rectangle2D getBounds()
	{
		float x = 0F;
		float right = getRight();
		float y = (float) totalHeight;
		float bottom = getBottom();
		// Example: a total of 50 gives a rectangle from x 0 to the right edge, starting at y 50
		// and extending down to the unbounded bottom.
		return new Rectangle2D.Float(x, y, right - x, bottom - y);
	}

	@Override
	public List<Margins> getSegments()
	{
		return Collections.emptyList();
	}

	/**
	 * @return the total size of all blocks added to this stack.
	 */
	public float getTotalHeight()
	{
		return (float) totalHeight;
	}

	@Override
	public float getBoxHeight()
	{
		// The box height is the stacked total rather than the height passed to the constructor.
		return getTotalHeight();
	}

}
