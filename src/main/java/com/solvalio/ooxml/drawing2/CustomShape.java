/*
 * Builds a single AWT shape from a DrawingML custom geometry. Each path in the path list is walked
 * element by element, with move, line and close commands added to a GeneralPath. The paths are
 * joined into one without connecting them, and the result is scaled by 1/12700 from EMUs to
 * points. fitToRect later stretches that shape to a target rectangle, while arc and Bézier
 * commands add nothing to the path.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.ooxml.drawing.CustomShapeNode;
import org.openxmlformats.schemas.drawingml.x2006.main.CTAdjPoint2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTCustomGeometry2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DArcTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DClose;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DCubicBezierTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DLineTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DList;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DMoveTo;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPath2DQuadBezierTo;
import org.openxmlformats.schemas.drawingml.x2006.main.STAdjCoordinate;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * <p>Description: Custom geometry built from a DrawingML path list.
 * <p>
 */
public class CustomShape implements CustomShapeNode {
	/**
	 * Stays null when the geometry has no path list.
	 */
	private Shape shape;
	public CustomShape(CTCustomGeometry2D g) {
		CTPath2DList pathList = g.getPathLst();
		if (pathList != null) {
			List<GeneralPath> pathArray = buildPaths(pathList);
			
			Iterator<GeneralPath> i = pathArray.iterator();
			// With no paths an empty GeneralPath is used; later paths are appended with connect
			// false, so each keeps its own starting point.
			GeneralPath path = (i.hasNext() ? i.next() : new GeneralPath());
			while (i.hasNext()) {
				path.append(i.next(), false);
			}
			
			/*
			 * Compute coordinate scale.
			 */
			double scale = 1/12700d;
			// 12700 EMUs make one point, so a coordinate of 127000 becomes 10.
			AffineTransform tx = AffineTransform.getScaleInstance(scale, scale);
			shape = tx.createTransformedShape(path);
		}
	}
	
	@Override
	public Shape fitToRect(Rectangle2D shapeRect) {
		/*
		 * transform shape to fit bounds in shape rectangle
		 */
		double sx = shape.getBounds2D().getWidth();
		// A zero width or height is replaced by 1 to avoid dividing by zero, which makes that
		// factor the rectangle's own width or height.
		if (sx == 0) {
			sx = 1;
		}
		double sy = shape.getBounds2D().getHeight();
		if (sy == 0) {
			sy = 1;
		}
		sx = shapeRect.getWidth()/sx;
		sy = shapeRect.getHeight()/sy;
		
		AffineTransform tx = AffineTransform.getScaleInstance(sx, sy);
		return tx.createTransformedShape(shape);
	}
	
	private static List<GeneralPath> buildPaths(CTPath2DList pathList) {
		List<GeneralPath> pathArray = new ArrayList<>();
		List<CTPath2D> xmlPathList = pathList.getPathList();
		for (CTPath2D xmlPath : xmlPathList) {
			GeneralPath path = buildPath(xmlPath);
			if (path != null) {
				pathArray.add(path);
			}
		}
		
		return pathArray;
	}
	
	private static GeneralPath buildPath(CTPath2D xmlPath) {
		/*
		 * Walk the path commands in document order using the cursor interface.
		 */
		GeneralPath path = new GeneralPath();
		XmlCursor cursor = xmlPath.newCursor();
		// The cursor walks child elements in document order, which the path commands depend on;
		// elements of other types are passed over.
		if (cursor.toFirstChild()) {
			do {
				XmlObject obj = cursor.getObject();
				if (obj instanceof CTPath2DMoveTo) {
					appendMoveTo(path, (CTPath2DMoveTo)obj);
				} else if (obj instanceof CTPath2DLineTo) {
					appendLineTo(path, (CTPath2DLineTo)obj);
				} else if (obj instanceof CTPath2DClose) {
					appendClose(path, (CTPath2DClose)obj);
				} else if (obj instanceof CTPath2DArcTo) {
					appendArc(path, (CTPath2DArcTo)obj);
				} else if (obj instanceof CTPath2DCubicBezierTo) {
					appendCubicBezier(path, (CTPath2DCubicBezierTo)obj);
				} else if (obj instanceof CTPath2DQuadBezierTo) {
					appendQuadBezier(path, (CTPath2DQuadBezierTo)obj);
				}
			} while (cursor.toNextSibling());
		}
		
		return path;
	}


	/**
	 * Left empty, so a quadratic Bézier segment adds nothing and the next command continues from
	 * the previous point.
	 */
	private static void appendQuadBezier(GeneralPath path, CTPath2DQuadBezierTo obj) {
		// not supported
	}


	/**
	 * Cubic Bézier segments likewise add nothing.
	 */
	private static void appendCubicBezier(GeneralPath path, CTPath2DCubicBezierTo obj) {
		// not supported
	}


	/**
	 * Arcs likewise add nothing.
	 */
	private static void appendArc(GeneralPath path, CTPath2DArcTo obj) {
		// not supported
	}


	private static void appendClose(GeneralPath path, CTPath2DClose obj) {
		path.closePath();
	}


	private static void appendLineTo(GeneralPath path, CTPath2DLineTo obj) {
		// GeneralPath needs an earlier moveTo; a lineTo on a path without a current point throws
		// IllegalPathStateException.
		Point2D.Float pt = toPoint(obj.getPt());
		path.lineTo(pt.x, pt.y);
	}


	private static void appendMoveTo(GeneralPath path, CTPath2DMoveTo obj) {
		Point2D.Float pt = toPoint(obj.getPt());
		path.moveTo(pt.x, pt.y);
	}


	private static Point2D.Float toPoint(CTAdjPoint2D adjPoint) {
		float x = 0f;
		float y = 0f;
		
		// Each coordinate defaults to 0 when it is absent or its text does not parse as a float.
		STAdjCoordinate xCoordinate = adjPoint.xgetX();
		if (xCoordinate != null) {
			try {
				x = Float.parseFloat(xCoordinate.getStringValue());
			} catch (NumberFormatException e) {
				// ignore and use default value
			}
		}
		
		STAdjCoordinate yCoordinate = adjPoint.xgetY();
		if (yCoordinate != null) {
			try {
				y = Float.parseFloat(yCoordinate.getStringValue());
			} catch (NumberFormatException e) {
				// ignore and use default value
			}
		}
		
		return new Point2D.Float(x, y);
	}
}
