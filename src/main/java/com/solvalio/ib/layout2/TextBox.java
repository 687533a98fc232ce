/*
 * Abstract base for text items. It holds font measurements that subclasses fill in (ascent,
 * descent, width, indent and leading) and derives box size, advance and leading offset from them.
 * Subclasses supply content detection, text replacement, painting and the marker set for font
 * metrics. getBoxHeight is ascent plus descent, and getAdvance returns indent rather than width.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.layout2.PageBuffer;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.ib.layout.MarkerSet;
import com.solvalio.bb.marker.NamedMarker;
import com.solvalio.office.OfficeException;
import com.solvalio.font2.ObjectVisitor;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

public abstract class TextBox extends LayoutItem
{
	/**
	 * Pairs a named marker with an offset. Both fields are package-visible and set only by the
	 * constructor.
	 */
	public static class Slot
	{
		float offset;
		NamedMarker marker;

		Slot(NamedMarker marker, float offset)
		{
			this.marker = marker;
			this.offset = offset;
		}
	}

	protected float ascent;
	protected float descent;

	protected float width;

	protected float indent;
	protected float leading;

	protected FontRenderContext fontContext;
	/**
	 * Read by isHidden. No setter is declared here, so subclasses are responsible for setting it.
	 */
	protected boolean hidden;

	protected TextBox( float ascentHigh, float ascentLow, float descent, float height, float ascent, float width, LayoutSettings settings)
	{
		super(ascentHigh, ascentLow, descent, height, ascent, width, settings);
	}

	@Override
	public float getBoxWidth()
	{
		return width;
	}

	@Override
	public float getBoxHeight()
	{
		return ascent + descent;
	}

	@Override
	public abstract boolean hasContent();

	@Override
	public float getAdvance()
	{
		return indent;
	}

	@Override
	public float getAscent()
	{
		return Math.max(0, descent - getLeadingOffset());
	}

	@Override
	public float getDescent()
	{
		return Math.max(0, ascent + getLeadingOffset());
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public abstract void setText(String text);

	@Override
	public abstract void accept(ContentVisitor v) throws OfficeException;

	public abstract void paint(Graphics2D g, float top, float bottom) throws LayoutException;
	public abstract void paintRegion(PageBuffer b, float left, float top, float x2, float y2);

	public float getDescentHeight()
	{
		return getDescent();
	}

	
	public LayoutSettings getParentBox()
	{
		// Returns the layout settings handed to the constructor, held in the inherited context
		// field.
		return this.context;
	}

	public float getDescentValue()
	{
		return this.descent;
	}

	@Override
	public void accept(ObjectVisitor v)
	{
		v.visit(this);
	}


	@Override
	public String getText()
	{
		// The text is whatever the subclass's toString produces.
		return toString();
	}

	@Override
	public float getLeadingOffset()
	{
		return leading ;
	}

	protected abstract MarkerSet createFontMetrics();
}
