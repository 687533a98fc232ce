package com.solvalio.layout2;

import com.solvalio.ib.layout.DrawException;
import com.solvalio.ib.layout2.ElementWrapper;
import com.solvalio.office.OfficeException;
import com.solvalio.shapes.TextLayoutProperties;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A FloatingItem wraps a floating element that was laid out within one container
 * so that it can be painted relative to another (target) container.
 * The layout properties of the wrapped element are copied when the FloatingItem is created,
 * while painting is delegated to the original element.
 */
public class FloatingItem extends ElementWrapper
{
	private LayoutContainer targetContainer;				//The target container this element will be painted into
	private LayoutElement content;						//The wrapped element

	//Layout properties copied from the wrapped element
	private boolean visible;
	private boolean floating;
	private int zOrder;
	private LayoutElement.WrapSide wrapMode;
	private boolean spacer;

	public FloatingItem(LayoutElement e, LayoutContainer target)
	{
		// The super call must come first, so the wrapped element's parent and style are read
		// before anything below replaces its background.
		super(e.getParent(), e.getStyle());

		this.content = e;

		//Store the original layout properties of the wrapped element
		visible = e.isVisible();
		floating = e.isFloating();
		// The level, wrap mode and flags are copied here, so later changes to the wrapped element
		// do not reach this wrapper.
		zOrder = e.getLevel();
		wrapMode = e.getWrapMode();
		spacer = e.isSpacer();

		targetContainer = target;

		//The container style is based on the target container
		//but keeps the offsets of the container the element was laid out in
		OffsetBox containerStyle = new OffsetBox();
		// The parent must be set before the setters below, because each one stores its value as a
		// difference from the parent's current value.
		containerStyle.setPageArea(target);

		LayoutContainer oldContainerStyle = e.getBlock();
		containerStyle.setLeftMarginWidth(oldContainerStyle.getLeftMarginWidth());
		containerStyle.setMargin(oldContainerStyle.getMargin());
		containerStyle.setOffset(oldContainerStyle.getOffset());
		containerStyle.setBorderLeft(oldContainerStyle.getBorderLeft());
		containerStyle.setPageLeft(oldContainerStyle.getPageLeft());
		containerStyle.setMarginLeft(oldContainerStyle.getMarginLeft());

		//Position the original container vertically relative to the target container
		float ntop = oldContainerStyle.getTopOffset() - target.getTopOffset();
		// This keeps the original height. For example, top offsets of 500 and 300 and an old
		// bottom of 620 give ntop 200 and nbottom 320.
		float nbottom = (oldContainerStyle.getBottom() - oldContainerStyle.getTopOffset()) + ntop;

		containerStyle.setTop(ntop);
		containerStyle.setBottom(nbottom);

		//Set the modified container style in the floating element and its parent
		// (used when painting the object)
		e.setBackground(containerStyle);
		// This replaces the background on both the wrapped element and its parent, so this
		// constructor changes objects it does not own.
		e.getParent().setPageArea(containerStyle);
	}


	/**
	 * Paints the wrapped element, shifted by the position of the target container.
	 */
	@Override
	public void paint(Graphics2D g) throws LayoutException, DrawException, OfficeException {
		//Save the original transform
		AffineTransform old = g.getTransform();

		//Shift the graphics context
		g.translate(-targetContainer.getPageLeft(), -targetContainer.getTopOffset());

		//Paint the floating element
		content.paint(g);

		//Reset the graphics context
		g.setTransform(old);
	}

	/**
	 * @return the bounds of the wrapped element relative to the target container,
	 * moved up by the amount it extends beyond the page height
	 */
	@Override
	public Rectangle2D getBounds()
	{
		float containerTop = targetContainer.getTopOffset();	//Top of container
		float containerLeft = targetContainer.getPageLeft();	//Left of container

		//Offset the x and y coordinates of the original element
		Rectangle2D foldBoundingBox = content.getBounds();
		Rectangle2D newBoundingBox = new Rectangle2D.Double(
				foldBoundingBox.getX() - containerLeft,
				foldBoundingBox.getY() - containerTop,
				foldBoundingBox.getWidth(),
				foldBoundingBox.getHeight());

		// The wrapped element's y offset, taken relative to the target container's top, is used
		// below as the element's vertical offset.
		float pOffset = content.getOffsetY() - containerTop;

		if (isVisible())
		{
			//Amount by which the element extends beyond the page height
			float heightOfFloat = (float)(pOffset + getSpacing() + targetContainer.getTopY() - targetContainer.getPageHeight());

			//If the element runs over, move it up by that amount
			if(heightOfFloat > 0)
			{
				// Only the y coordinate moves, and only for visible elements that run past the page
				// height. Width and height stay as they are.
				return new Rectangle2D.Double(newBoundingBox.getX(), newBoundingBox.getY() - heightOfFloat,
					  newBoundingBox.getWidth(), newBoundingBox.getHeight());
			}
		}

		return newBoundingBox;
	}

	private double getSpacing() {
		// This reads the inherited element field, not the wrapped content, so the spacing can
		// differ from the wrapped element's own value.
		return child.getBoxHeight();
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}
	@Override
	public boolean isFloating()
	{
		return floating;
	}
	@Override
	public int getLevel()
	{
		return zOrder;
	}
	@Override
	public LayoutElement.WrapSide getWrapMode()
	{
		return wrapMode;
	}
	@Override
	public boolean isSpacer()
	{
		return spacer;
	}

	/**
	 * @return the x offset of the wrapped element, relative to the target container
	 */
	@Override
	public float getOffsetX()
	{
		return content.getOffsetX() - targetContainer.getPageLeft();
	}

	/**
	 * @return the y offset of the wrapped element relative to the target container,
	 * reduced by the amount the element extends beyond the page height
	 */
	@Override
	public float getOffsetY()
	{
		float contentOffsetY = content.getOffsetY();
		float containerTop = targetContainer.getTopOffset();	//Top of container

		// This must use the same calculation as getBounds, so that the reported offset and the
		// bounds shift by the same amount.
		float pOffset = contentOffsetY - containerTop;

		if (isVisible())
		{
			//Amount by which the element extends beyond the page height
			float heightOfFloat = (float)(pOffset + getSpacing() + targetContainer.getTopY() - targetContainer.getPageHeight());

			//If the element runs over, move it up by that amount
			if(heightOfFloat > 0) pOffset -= heightOfFloat;
		}

		return pOffset;
	}

	@Override
	public String toString()
	{
		Rectangle2D r = this.getBounds();
		return "<Float><bounds>" + r + "</bounds></Float>";
	}

	@Override
	public void setBackground(OffsetBox containerStyle)
	{
		// This only replaces the target container. Painting and bounds read it again on each call,
		// so the next call uses the new container.
		this.targetContainer = containerStyle;
	}

	@Override
	public LayoutContainer getBlock()
	{
		return targetContainer;
	}

	@Override
	public void setPosition(LayoutBox bg)
	{
	}

	@Override
	public TextLayoutProperties getFont()
	{
		return null;
	}

	@Override
	public float getWidth()
	{
		return 0;
	}

	@Override
	public LayoutBox getPosition()
	{
		return null;
	}

	@Override
	public float getHeight()
	{
		return 0;
	}
}
