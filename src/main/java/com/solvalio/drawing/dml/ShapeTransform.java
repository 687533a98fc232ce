/*
 * Reads a DrawingML transform element as a PathGeometry. The off, ext, chOff and chExt children
 * give points in points, the rot attribute gives degrees, and the flipH and flipV attributes give
 * two flags. The four point getters share one pattern: take the first matching child, require both
 * coordinate attributes, parse them as integers and divide by 12700 EMUs per point. A missing
 * child or attribute, or a parse failure once rethrowIfDev returns, yields null rather than a
 * partial point.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.PathGeometry;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.Point2D;
import java.util.List;

public class ShapeTransform implements PathGeometry {
	private XmlElement shape;
	
	public ShapeTransform(XmlElement shape) {
		this.shape = shape;
	}

	@Override
	public Point2D getOrigin() {
		List children = shape.getChildren(DrawingNamespace.Drawing.getUri(), "off");
		
		// Validate
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement off = (XmlElement) children.get(0);
		
		// For example, x="914400" and y="457200" give (72.0, 36.0).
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
	public Point2D getCenter() {
		List children = shape.getChildren(DrawingNamespace.Drawing.getUri(), "ext");
		
		// Validate
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement ext = (XmlElement) children.get(0);
		
		int x = 0;
		// cx and cy are width and height, so cx="1270000" gives 100.0.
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

	@Override
	public Point2D getEndpoint() {
		// Child extent from chExt, scaled like the other points.
		List children = shape.getChildren(DrawingNamespace.Drawing.getUri(), "chExt");
		
		// Validate
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement chExt = (XmlElement) children.get(0);
		
		int x = 0;
		String xAttr = chExt.getAttribute("cx");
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
		String yAttr = chExt.getAttribute("cy");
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
	public Point2D getCorner() {
		// Child offset from chOff, scaled like the other points.
		List children = shape.getChildren(DrawingNamespace.Drawing.getUri(), "chOff");
		
		// Validate
		if (children.isEmpty()) {
			return null;
		}
		
		XmlElement chOff = (XmlElement) children.get(0);
		
		int x = 0;
		String xAttr = chOff.getAttribute("x");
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
		String yAttr = chOff.getAttribute("y");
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
	public double getWeight() {
		// rot is in 60000ths of a degree, so "5400000" gives 90.0; a missing or unparsable value
		// leaves 0.
		double weight = 0;
		String rotAttr = shape.getAttribute("rot");
		if (rotAttr != null) {
			try {
				weight = Integer.parseInt(rotAttr) / 60000.0;
			} catch (NumberFormatException e) {
				LicenseValidator.rethrowIfDev(e);
			}
		}
		return weight;
	}


	@Override
	public boolean isClosed() {
		// Only the exact string "1" counts, so "true" or "0" give false.
		String flipHAttr = shape.getAttribute("flipH");
		return "1".equals(flipHAttr);
	}

	@Override
	public boolean isFilled() {
		// Reads flipV with the same rule that only "1" counts.
		String flipVAttr = shape.getAttribute("flipV");
		return "1".equals(flipVAttr);
	}

}
