/*
 * Reads a DrawingML xfrm element as Positioning: offset and size in points from the off and ext
 * children, rotation in degrees from rot, and the two flip attributes as booleans. Coordinates are
 * EMU integers divided by 12700, and any missing or unparsable value yields null.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Positioning;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Point2D;
import java.util.List;

public class ShapeXfrm implements Positioning {
	
	private XmlElement shape;
	
	/**
	 * The same URI as DrawingNamespace.Drawing, kept here as a literal.
	 */
	private static final String NAMESPACE = "http://schemas.openxmlformats.org/drawingml/2006/main";
	
	public ShapeXfrm(XmlElement shape) {
		this.shape = shape;
	}
	
	
	@Override
	public boolean isClipped() {
		
		// Accepts "1" or "true" in any letter case, and anything else, including a missing
		// attribute, gives false. isRotated applies the same rule to flipH.
		String flipV = shape.getAttribute("flipV");
		if (flipV != null) {
			if ("true".equals(flipV.toLowerCase()) || "1".equals(flipV)) {
				return true;
			}
		}
		
		return false;
	}

	
	@Override
	public boolean isRotated() {
		
		String flipH = shape.getAttribute("flipH");
		if (flipH != null) {
			if ("true".equals(flipH.toLowerCase()) || "1".equals(flipH)) {
				return true;
			}
		}
		
		return false;
	}

	
	@Override
	public float getRotation() {
		String rotAttr = shape.getAttribute("rot");
		if (rotAttr != null) {
			try {
				// rot is in 60000ths of a degree, so "-2700000" gives -45.0.
				return Integer.parseInt(rotAttr) / 60000f;
			} catch (NumberFormatException e) {
				LicenseValidator.rethrowIfDev(e);
			}
		}
		return 0;
	}

	
	@Override
	public Point2D getOffset() {

		List children = shape.getChildren(NAMESPACE, "off");
		
		// Validate
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement off = (XmlElement) children.get(0);
		
		int x = 0;
		String xAttr = off.getAttribute("x");
		if (xAttr == null) {
			return null;
		}
		try {
			x = Integer.parseInt(xAttr);
		} catch (NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
			return null;
		}
		
		int y = 0;
		String yAttr = off.getAttribute("y");
		if (yAttr == null) {
			return null;
		}
		try {
			y = Integer.parseInt(yAttr);
		} catch (NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
			return null;
		}
		
		return new Point2D.Double(x / 12700f, y / 12700f);
	}

	
	@Override
	public Point2D getSize() {

		// cx and cy are width and height, so cx="6350000" gives 500.0.
		List children = shape.getChildren(NAMESPACE, "ext");
		
		// Validate
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement ext = (XmlElement) children.get(0);
		
		int x = 0;
		String xAttr = ext.getAttribute("cx");
		if (xAttr == null) {
			return null;
		}
		try {
			x = Integer.parseInt(xAttr);
		} catch (NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
			return null;
		}
		
		int y = 0;
		String yAttr = ext.getAttribute("cy");
		if (yAttr == null) {
			return null;
		}
		try {
			y = Integer.parseInt(yAttr);
		} catch (NumberFormatException e) {
			LicenseValidator.rethrowIfDev(e);
			return null;
		}
		
		return new Point2D.Double(x / 12700f, y / 12700f);
	}
}
