/*
 * Adapts docx4j shape properties to the ShapeFormat interface, resolving colors through a
 * ColorResolver. Colors come from the solid fill, first as a literal sRGB hex value and otherwise
 * as a scheme color followed by its color transforms. Line style, flips, rotation and extent come
 * from the line properties and the 2D transform. Bounds, color filter, fill and transform are
 * returned as null, and isHidden always reports false.
 */
package com.solvalio.ooxml.drawing3;

import com.solvalio.ooxml.drawing.Bounds;
import com.solvalio.ooxml.drawing.ContentProvider;
import com.solvalio.ooxml.drawing.CustomShapeNode;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing.ShapeFormat;
import com.solvalio.ooxml.fill.JaxbFillColor;
import com.solvalio.ooxml.geometry.ShapeRequest;
import org.docx4j.dml.CTLineProperties;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTSRgbColor;
import org.docx4j.dml.CTSchemeColor;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTSolidColorFillProperties;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.STSchemeColorVal;
import com.solvalio.sheet.ColorResolver;
import com.solvalio.shapes.ShapeBuilder;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.xml.bind.JAXBElement;

public class ShapeProperties implements ShapeFormat
{
	private CTShapeProperties properties;
	/**
	 * May be null, in which case scheme colors resolve to null.
	 */
	private ColorResolver colorScheme;

	public ShapeProperties(CTShapeProperties properties, ColorResolver colorScheme)
	{
		this.properties = properties;
		this.colorScheme = colorScheme;
	}

	@Override
	public Bounds getBounds()
	{
		return null;
	}

	@Override
	public ShapeBuilder getColorFilter()
	{
		return null;
	}

	@Override
	public CustomShapeNode getFill()
	{
		return null;
	}

	@Override
	public Color getLineColor()
	{
		CTSolidColorFillProperties solidFill = properties.getSolidFill();
		if (solidFill != null)
			return resolveSolidColor(solidFill);
		return null;
	}

	private Color resolveSchemeColor(CTSchemeColor clr)
	{
		STSchemeColorVal schemeVal = clr.getVal();
		if (schemeVal == null || colorScheme == null)
			return null;

		ContentProvider schemePh = new SchemeColorAdapter(schemeVal);
		// The scheme value is wrapped so the resolver can look it up by its content. A null result
		// skips the transforms.
		Color retVal = colorScheme.resolveColor(schemePh.getContent());
		if (retVal != null)
		{
			// Transforms apply in document order, each to the previous result, so their order
			// affects the final color.
			for (JAXBElement transform : clr.getEGColorTransform())
			{
				JaxbFillColor transformObject = new JaxbFillColor(transform);
				retVal = transformObject.apply(retVal);
			}
		}
		return retVal;
	}

	private Color resolveSolidColor(CTSolidColorFillProperties solidFill)
	{
		if (solidFill != null)
		{
			CTSRgbColor srgbClr = solidFill.getSrgbClr();
			if (srgbClr != null)
			{
				// A value such as FF0000 decodes to three bytes and gives red. Any other byte
				// count falls through to the scheme color.
				byte[] rgb = srgbClr.getVal() != null ? javax.xml.bind.DatatypeConverter.parseHexBinary(srgbClr.getVal()) : null;
				if (rgb != null && rgb.length == 3)
				{
					// Masking with 0xff turns Java's signed bytes into channel values from 0 to
					// 255.
					int red = (int) rgb[0] & 0xff;
					int grn = (int) rgb[1] & 0xff;
					int blu = (int) rgb[2] & 0xff;
					return new Color(red, grn, blu);
				}
			}

			// search for schemeColor
			CTSchemeColor schemeClr = solidFill.getSchemeClr();
			if (schemeClr != null)
				return resolveSchemeColor(schemeClr);
		}

		return null;
	}

	@Override
	public Color getFillColor()
	{
		LineEnds line = getLineStyle();
		return line != null ? line.getColor() : null;
	}

	@Override
	public LineEnds getLineStyle()
	{
		CTLineProperties lnProps = properties.getLn();
		if (lnProps != null)
			return new LineStyle(lnProps);
		return null;
	}

	@Override
	public boolean isFlippedHorizontally()
	{
		CTTransform2D xfrm = properties.getXfrm();
		// A missing transform means no flip.
		return xfrm != null ? xfrm.isFlipH() : false;
	}

	@Override
	public boolean isFlippedVertically()
	{
		CTTransform2D xfrm = properties.getXfrm();
		return xfrm != null ? xfrm.isFlipV() : false;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}
	
	/** Rotation of the entire shape in radians */
	public double getRotationRadians()
	{
		CTTransform2D xfrm = properties.getXfrm();
		// Rotation is stored in 60000ths of a degree, so 5400000 gives 90 degrees, about 1.5708
		// radians.
		return xfrm != null ? Math.toRadians((double) xfrm.getRot() / 60000.0) : 0;
	}
	
	/** Extent of the shape as a point, in EMUs */
	public Point2D getExtentPoint()
	{
		// Returns null when the transform or its extent is absent. The values stay in EMUs, unlike
		// the point values the anchor classes compute.
		CTTransform2D xfrm = properties.getXfrm();
		if (xfrm != null)
		{
			CTPositiveSize2D ext = xfrm.getExt();
			if (ext != null)
				return new Point2D.Double(ext.getCx(), ext.getCy());
		}
		return null;
	}

	@Override
	public ShapeRequest getTransform()
	{
		return null;
	}

}
