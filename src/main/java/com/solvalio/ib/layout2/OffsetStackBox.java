/*
 * Decorator that paints the inner box and then paints a stack box over it, translated by the
 * stack's left and right values. Visiting covers only the stack, not the inner box.
 */
package com.solvalio.ib.layout2;

import com.solvalio.layout2.ContentVisitor;
import com.solvalio.layout2.LayoutException;
import com.solvalio.ib.layout.LayoutSettings;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class OffsetStackBox extends DelegatingBox
{
	private StackBox stack;

	public OffsetStackBox(BaseBox inner, LayoutSettings settings, StackBox stack)
	{
		super(inner, settings);
		this.stack = stack;
	}
	
	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException
	{
		super.paint(g);
		
		AffineTransform hold = g.getTransform();
				
		g.translate(stack.getLeft(), stack.getRight());
		
		stack.paint(g);
		
		// Restoring the saved transform undoes the translation before anything else is painted.
		g.setTransform(hold);
	}
	
	@Override
	public void accept(ContentVisitor v) throws OfficeException, PDFException
	{
		// Only the stack's blocks and the stack itself reach the visitor; the inner box is not
		// visited here.
		stack.accept(v);
	}
}
