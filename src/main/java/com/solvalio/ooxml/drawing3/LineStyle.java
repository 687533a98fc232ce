package com.solvalio.ooxml.drawing3;

import com.solvalio.ooxml.drawing.LineEnds;

import org.docx4j.dml.CTLineEndProperties;
import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTSolidColorFillProperties;
import org.docx4j.dml.STLineEndType;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * The line (ln) of a worksheet drawing shape: its RGB color, its width in points, whether it has
 * no fill, and the arrow shapes of its ends.
 */
public class LineStyle implements LineEnds
{
	/**
	 * The DrawingML ln element read here; all values come from it when asked, not when
	 * constructed.
	 */
	private CTLineProperties lineProperties;

	public LineStyle(CTLineProperties lineProperties)
	{
		this.lineProperties = lineProperties;
	}

	/**
	 * Only an arrow end type at the tail counts as a tail arrow.
	 */
	@Override
	public boolean hasTailArrow()
	{
		CTLineEndProperties tailEnd = lineProperties.getTailEnd();
		// A triangle or stealth tail end is still drawn by getTailEnd, but is not reported as a
		// tail arrow here.
		return tailEnd != null && tailEnd.getType() == STLineEndType.ARROW;
	}

	/**
	 * The RGB color of the line's solid fill; null when the line has none.
	 */
	@Override
	public Color getColor()
	{
		CTSolidColorFillProperties solidFill = lineProperties.getSolidFill();
		if (solidFill != null)
		{
			CTSRgbColor srgbClr = solidFill.getSrgbClr();
			// val is six hex digits, such as FF8000 for (255, 128, 0). Other color kinds, such as
			// scheme colors, give null.
			if (srgbClr != null && srgbClr.getVal() != null)
			{
				// parseHexBinary throws IllegalArgumentException on odd-length or non-hex text.
				byte[] rgb = javax.xml.bind.DatatypeConverter.parseHexBinary(srgbClr.getVal());
				// The & 0xff undoes Java's signed bytes: FF reads as -1 and becomes 255.
				if (rgb.length == 3)
					return new Color(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
			}
		}
		return null;
	}

	/**
	 * The width in points (12700 EMUs per point); 2 points when none is given.
	 */
	@Override
	public float getWidth()
	{
		// For example, w of 25400 EMUs gives 2 points and 9525 gives 0.75.
		Integer w = lineProperties.getW();
		if (w != null)
			return w / 12700.0F;
		return 2.0f;
	}

	@Override
	public boolean isNone()
	{
		// Only the presence of noFill is checked; a solidFill next to it does not change the
		// answer.
		return lineProperties.getNoFill() != null;
	}

	@Override
	public ArrowShape getTailEnd()
	{
		CTLineEndProperties tailEnd = lineProperties.getTailEnd();
		return tailEnd != null ? buildEnd(tailEnd) : null;
	}

	@Override
	public ArrowShape getHeadEnd()
	{
		CTLineEndProperties headEnd = lineProperties.getHeadEnd();
		return headEnd != null ? buildEnd(headEnd) : null;
	}

	/**
	 * Outlines in EMUs with the tip at the origin pointing along +x: triangle and arrow ends get
	 * an open V, stealth ends a curved-back arrow; other types draw nothing.
	 */
	private ArrowShape buildEnd(CTLineEndProperties end)
	{
		STLineEndType type = end.getType();
		if (type == STLineEndType.TRIANGLE || type == STLineEndType.ARROW)
		{
			GeneralPath arrow = new GeneralPath();
			// The tip is at the origin and the arms reach 76200 EMUs (6 pt) back and 38100 (3 pt)
			// to each side. The path is not closed, so it stays an open V.
			arrow.moveTo(-76200, 38100);
			arrow.lineTo(0, 0);
			arrow.lineTo(-76200, -38100);
			return new ArrowShape(arrow, new Point2D.Float(0, 0));
		}
		if (type == STLineEndType.STEALTH)
		{
			GeneralPath arrow = new GeneralPath();
			arrow.moveTo(-100000, 31000);
			arrow.lineTo(0, 0);
			arrow.lineTo(-100000, -31000);
			// Curves from the lower arm to a notch at (-75000, 0) and on to the upper arm, giving
			// the swept-back base. The notch is the point handed to ArrowShape.
			arrow.quadTo(-65000, -12000, -75000, 0);
			arrow.quadTo(-65000, 12000, -100000, 31000);
			arrow.closePath();
			return new ArrowShape(arrow, new Point2D.Float(-75000f, 0f));
		}
		// Any other type, including none, oval and diamond, has no shape.
		return null;
	}
}
