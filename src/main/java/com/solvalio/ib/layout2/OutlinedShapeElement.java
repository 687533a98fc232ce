package com.solvalio.ib.layout2;

import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Delegating box that strokes the shape from createShape in its outline color, puts the previous
 * color back, and then lets the delegate paint over the outline.
 */
public class OutlinedShapeElement extends DelegatingBox {

	private Color outlineColor;

	public OutlinedShapeElement(ShapeElement body, Color oColor) {
		super (body, null);
		outlineColor = oColor;
	}

	@Override
	public void paint(Graphics2D graphics) throws LayoutException, OfficeException {
		Color oldColor = graphics.getColor();
		graphics.setColor(outlineColor);
		graphics.draw(createShape());
		graphics.setColor(oldColor);
		super.paint(graphics);
	}

}
