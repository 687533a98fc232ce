/*
 * Layout item that forwards size, metrics and painting to its text box. setNumber replaces that
 * text with the decimal form of an integer. accept visits the text first and then reports this
 * item as a shape run.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;
import com.solvalio.font2.ObjectVisitor;

import java.awt.Graphics2D;

/**
 * 
 * An item that shows an integer through a text box.
 *
 */
public class IntegerBox extends LayoutItem
{
	private TextBox content;

	public IntegerBox(TextBox content, LayoutSettings settings)
	{
		super(settings);
		this.content = content;
	}
	
	@Override
	public float getBoxWidth()
	{
		return content.getWidth();
	}

	@Override
	public float getBoxHeight()
	{
		return content.getHeight();
	}

	@Override
	public boolean hasContent()
	{
		return content.hasContent();
	}

	@Override
	public float getAdvance()
	{
		return content.getAdvance();
	}

	@Override
	public float getAscent()
	{
		return content.getAscent();
	}

	@Override
	public float getDescent()
	{
		return content.getDescent();
	}

	@Override
	public void accept(ContentVisitor v) throws OfficeException
	{		
		content.accept(v);
		v.visitShapeRun(this);
	}
	
	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException
	{
		content.paint(g);
	}

	/**
	 * Sets the number shown by this item.
	 * 
	 * @param number
	 *            the integer contained
	 */
	public void setNumber(int number)
	{
		String value = Integer.toString(number);		
		// Example: -42 becomes the text "-42". Later size and metric queries reflect whatever the
		// text box measures for the new text.
		content.setText(value);
	}

	@Override
	public void accept(ObjectVisitor v)
	{
		// The object visitor receives this wrapper rather than the inner text box.
		v.visit(this);
	}

	
}
