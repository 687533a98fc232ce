/*
 * Contract for a drawing anchor that reports its worksheet bounds, paints into a given rectangle
 * and may be hidden.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.office.OfficeException;
import com.solvalio.sheet.Worksheet;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface Anchor
{
	public Rectangle2D getBounds(Worksheet worksheet) throws OfficeException;
	public void paint(Graphics2D graphics, Rectangle2D rectangle2d);
	public boolean isHidden();
}
