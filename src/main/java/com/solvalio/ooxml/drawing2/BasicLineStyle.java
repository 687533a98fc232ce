/*
 * Reads a DrawingML line-properties element into a line style. The constructor works out the color
 * through the theme resolver, a tail-arrow flag, the width and a visibility flag once. getHeadEnd
 * and getTailEnd instead rebuild arrow shapes from the stored element on each call. Both go
 * through buildEnd, which switches on the end type code and returns null for ends it does not
 * draw.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.font2.Alignment;
import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.ooxml.drawing.LineEnds;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineEndProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNoFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STLineEndType;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class BasicLineStyle implements LineEnds {

	private CTLineProperties lineProperties;
	
	private boolean tailArrow;
	
	private Color fillColor;
	
	private float width;

	private boolean visible;
	
	public BasicLineStyle(CTLineProperties lineProperties, 
			ThemeResolver themeResolver) {
		this.lineProperties = lineProperties;
		
		CTSolidColorFillProperties solidFill = lineProperties.getSolidFill();
		if (solidFill != null) {
			// Only a solid fill sets a color; otherwise fillColor stays null and getColor returns
			// null.
			fillColor = Alignment.solidFillToColor(solidFill, themeResolver);
		}
		
		CTLineEndProperties tailEnd = lineProperties.getTailEnd();
		if (tailEnd != null) {
			STLineEndType.Enum type = tailEnd.getType();
			// Only tail type code 6 sets the flag; the shape itself comes from getTailEnd.
			if (type != null && 6 == type.intValue()) {
				tailArrow = true;
			}
		}
		
		// The width is divided by 12700 EMUs per point, so 25400 gives 2.0; an absent width also
		// defaults to 2.0.
		if (lineProperties.isSetW()) {
			// 12700 EMUs per point
			width = lineProperties.getW() / 12700.0F;
		} else {
			width = 2.0f;
		}
		
		// visible stays false unless a noFill element is present; in that case it is the negation
		// of that element's nil flag.
		CTNoFillProperties noFill = lineProperties.getNoFill();
		if (noFill != null) {
			visible = !noFill.isNil();
		}
	}

	@Override
	public boolean hasTailArrow() {
		return tailArrow;
	}

	@Override
	public Color getColor() {
		return fillColor;
	}	
	
	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public boolean isNone() {
		return visible;
	}

	@Override
	public ArrowShape getTailEnd() {
		ArrowShape shape = null;
		
		// Built fresh on each call; null when the element has no tail end.
		CTLineEndProperties tailEnd = lineProperties.getTailEnd();
		if (tailEnd != null) {
			shape = buildEnd(tailEnd);
		}
		
		return shape;
	}

	private ArrowShape buildEnd(CTLineEndProperties tailEnd) {
		
		ArrowShape tailShape = null;
		
		STLineEndType.Enum type = tailEnd.getType();
		if (type != null) {
			// A null type, code 1 or an unmatched code leaves the result null; codes 4 and 5 reach
			// builders that also return null.
			switch (type.intValue()) {
			case 1:
				tailShape = null;
				break;
			case 2:
				tailShape = buildOpenArrow(tailEnd);
				break;
			case 3:
				tailShape = buildStealthArrow(tailEnd);
				break;
			case 4:
				tailShape = buildOval(tailEnd);
				break;
			case 5:
				tailShape = buildDiamond(tailEnd);
				break;
			case 6:
				tailShape = buildTriangleArrow(tailEnd);
				break;
			}
		}

		return tailShape;
	}

	private ArrowShape buildOpenArrow(CTLineEndProperties tailEnd) {
		// Shares the open three-point path built for code 6.
		return buildTriangleArrow(tailEnd);
	}

	private ArrowShape buildStealthArrow(CTLineEndProperties tailEnd) {
		GeneralPath arrow = new GeneralPath();
		
		// Closed dart with its tip at the origin, pointing along +x. The back corners sit 100000
		// behind the tip at ±31000, and two curves pull the back inward to a notch at -75000.
		arrow.moveTo(-100000, 31000);
		arrow.lineTo(0, 0); // tip
		arrow.lineTo(-100000, -31000);
		arrow.quadTo(-65000, -12000, -75000, 0); // curve inwards to the back
		arrow.quadTo(-65000, 12000, -100000, 31000); // and out again
		
		arrow.closePath();
		
		// The second argument is the notch point (-75000, 0), not the tip.
		return new ArrowShape(arrow, new Point2D.Float(-75000f, 0f));
	}

	private ArrowShape buildDiamond(CTLineEndProperties tailEnd) {
		return null;
	}

	private ArrowShape buildOval(CTLineEndProperties tailEnd) {
		return null;
	}

	private ArrowShape buildTriangleArrow(CTLineEndProperties tailEnd) {
		GeneralPath arrow = new GeneralPath();		
		// Open V that is never closed: the arms run 76200 back from the tip at the origin, spread
		// ±38100. The second argument is the tip itself.
		arrow.moveTo(-76200, 38100);
		arrow.lineTo(0, 0); // tip
		arrow.lineTo(-76200, -38100);
		return new ArrowShape(arrow, new Point2D.Float(0, 0));
	}
	
	@Override
	public ArrowShape getHeadEnd() {
		ArrowShape shape = null;
		
		// Same rules as getTailEnd, read from the head end element, with a new shape built per
		// call.
		CTLineEndProperties headEnd = lineProperties.getHeadEnd();
		if (headEnd != null) {
			shape = buildEnd(headEnd);
		}
		
		return shape;
	}
}
