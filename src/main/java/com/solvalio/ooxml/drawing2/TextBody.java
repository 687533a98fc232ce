/*
 * Reads text body properties (insets, anchor, wrap and auto-fit) from the wrapped XML element's
 * attributes and children on every call, and uses them to place text inside a shape.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.ooxml.drawing.Transform;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class TextBody implements Transform {
	private XmlObject bodyProperties = null;
	
	public TextBody(XmlObject o) {
		bodyProperties = o;
	}
	
	/**
	 * The attribute text is read as an integer EMU count, so non-integer text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private float getInset(String attr) {
		XmlObject value = bodyProperties.selectAttribute(null, attr);
		if (value != null) {
			// Insets are stored in EMUs; the defaults are 91440 EMUs (7.2 points) left and right
			// and 45720 EMUs (3.6 points) top and bottom.
			return Integer.parseInt(value.newCursor().getTextValue())/12700f;
		}
		return ("lIns".equals(attr) || "rIns".equals(attr)) ? 7.2f : 3.6f;
	}
	
	@Override
	public Point2D transformPoint(float x, float y, float width, float height) {
		float top = getInset("tIns");
		float left = getInset("lIns");
		float bottom = 0;
		
		// Anchor b gives y - height when height does not exceed y, else the top inset; t gives the
		// top inset; any other anchor centers, e.g. y 100 and height 40 give 60 for b and 30
		// otherwise. With no anchor the top inset is used, and x is always the left inset.
		XmlObject anchor = bodyProperties.selectAttribute(null, "anchor");
		if (anchor != null) {
			String anchorType = anchor.newCursor().getTextValue();
			if ("b".equals(anchorType)) {
				float offset = (height <= y ? y-height-bottom : top);
				return new Point2D.Float(left, offset);
			} 
			if ("t".equals(anchorType)) {
				return new Point2D.Float(left, top);
			}
			float offset = 0f;
			if (height < y) {
				offset = (y-height)/2f;
			}
			return new Point2D.Float(left, offset);
			
		}

		return new Point2D.Float(left, top);
	}

	@Override
	public Rectangle2D transformRect(Rectangle2D aRect) {
		float top = getInset("tIns");
		float left = getInset("lIns");
		float right = getInset("rIns");
		float bottom = getInset("bIns");
		// Insets shrink the rectangle on all four sides, e.g. a 100 by 50 rectangle with default
		// insets becomes 85.6 by 42.8, shifted by 7.2 and 3.6.
		return new Rectangle2D.Double(aRect.getX()+left, aRect.getY()+top, 
				aRect.getWidth()-(left+right), aRect.getHeight()-(top+bottom));
	}
	
	@Override
	public boolean isClipped() {
		// Only wrap="none" turns clipping off; a missing attribute counts as clipped.
		XmlObject wrapping = bodyProperties.selectAttribute(null, "wrap");
		if (wrapping == null) {
			return true;
		}
		String wrap = wrapping.newCursor().getTextValue();
		if ("none".equals(wrap)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean isFlipped() {
		// Returns true exactly when a spAutoFit child element is present.
		XmlCursor c = bodyProperties.newCursor();
		if (c.toFirstChild()) {
			do {
				QName name = c.getName();
				if (name != null && "spAutoFit".equals(name.getLocalPart())) {
					return true;
				}
			} while (c.toNextSibling());
		}
		return false;
	}
}
