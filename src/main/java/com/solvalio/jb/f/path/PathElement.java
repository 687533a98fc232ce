/*
 * Edits one path drawn in a PDF content stream, held as a PathPaintOperator that also sits in a
 * shared operation list, with this element itself sitting in a shared vector of render objects.
 * Each edit (moving, reorienting, toggling fill or stroke, reordering, deleting, recoloring)
 * changes the operator and both lists in place, adds undoable commands to the caller's command
 * vector and notifies listeners. Most edits return early when the element is not in the render
 * list. clipTo cuts a rectangle out of the path; curve segments are clipped by bisecting their
 * parameter range, and the kept pieces are rebuilt by de Casteljau subdivision.
 */
package com.solvalio.jb.f.path;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.r.undo.InsertRangeCommand;
import com.solvalio.r.undo.RemoveItemCommand;
import com.solvalio.r.undo.SetFlagCommand;
import com.solvalio.r.undo.SetStateCommand;
import com.solvalio.r.undo.SwapShapeCommand;
import com.solvalio.edit.ContentFactory;
import com.solvalio.rb.shading.AbstractShading;
import com.solvalio.rb.shading.Shading;
import com.solvalio.rb.shading.Painter;
import com.solvalio.rb.command.Annotation;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StrokeStyle;
import com.solvalio.pdf.annotation.StrokeStyle.PropertyKey;
import com.solvalio.pdf.content.operator.ColorOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PathPaintMode;
import com.solvalio.pdf.content.operator.PathPaintOperator;
import com.solvalio.pdf.content.operator.RestoreStateOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.Messages;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class PathElement extends AbstractPaintEditor implements ResourceProvider
{
	/**
	 * The operator this element edits; it is the same object stored in operations, so inserting or
	 * removing it there changes what the page draws.
	 */
	private PathPaintOperator pathModel;
	/**
	 * Shared by every instance and returned as is by getSubItems.
	 */
	private static final Vector<PropertyKey> supportedTypes = new Vector<PropertyKey>();

	static
	{
		supportedTypes.add(StrokeStyle.colorKey);
		supportedTypes.add(StrokeStyle.lineWidthKey);
		supportedTypes.add(StrokeStyle.internalColorKey);
	}

	/**
	 * refreshBounds runs only after pathModel is assigned, since the bounds are computed from the
	 * shape built from pathModel's path.
	 */
	public PathElement(PathPaintOperator path, GraphicsState state,
					   RenderContext context, List<ContentOperator> operations,
					   Vector<AbstractRenderObject> children, ChangeListener2 al)
	{
		super(state, context, operations, children, al);
		pathModel = path;
		refreshBounds();
	}

	/**
	 * Calls context.paintItems on the children before moving the path, then shifts the path by the
	 * offset.
	 */
	@Override
	public void translateBy(double dx, double dy, Vector<Annotation> commands)
	{
		if (!isInRenderList())
			return;
		context.paintItems(children, commands);
		transformBy(dx, dy, commands);
	}

	/**
	 * translationTransform may return null, and then the path, the undo list and the listeners are
	 * all left untouched.
	 */
	private void transformBy(double dx, double dy, Vector<Annotation> commands)
	{
		java.awt.geom.AffineTransform translation = translationTransform(dx, dy);
		if (translation != null)
			transformPath(translation, commands);
	}

	@Override
	public ContentOperator getCurrentOperation()
	{
		return pathModel;
	}

	@Override
	public boolean hasFill()
	{
		return pathModel.isFilled();
	}

	@Override
	public boolean hasStroke()
	{
		return pathModel.isStroked();
	}

	/**
	 * Sets the fill flag and records a SetStateCommand carrying the new value, so undo can restore
	 * it.
	 */
	@Override
	public void applyFill(boolean fill, Vector<Annotation> commands)
	{
		if (!isInRenderList())
			return;
		pathModel.setFill(fill);
		commands.add(new SetStateCommand((PathPaintOperator) getCurrentOperation(), fill));
		notifyListeners(false, commands);
	}

	@Override
	public void applyStroke(boolean stroke, Vector<Annotation> commands)
	{
		if (!isInRenderList())
			return;
		pathModel.setStroke(stroke);
		commands.add(new SetFlagCommand((PathPaintOperator) getCurrentOperation(), stroke));
		notifyListeners(false, commands);
	}

	/**
	 * The element always leaves children; the operator is removed from operations only when the
	 * element is in the render list, and the RemoveItemCommand is built while the operator is
	 * still in that list.
	 */
	@Override
	public void apply(Vector<Annotation> commands)
	{
		if (!isInRenderList())
		{
			children.remove(this);
			return;
		}

		children.remove(this);
		commands.add(new RemoveItemCommand(pathModel, operations));
		operations.remove(pathModel);
		notifyListeners(true, commands);
	}

	/**
	 * Transforms a copy of the path, so the SwapShapeCommand can keep both the old and the new
	 * path for undo; the clip follows the same transform before the bounds are refreshed.
	 */
	private void transformPath(AffineTransform at, Vector<Annotation> commands)
	{
		GeneralPath transformed = new GeneralPath(pathModel.getPath());
		transformed.transform(at);
		commands.add(new SwapShapeCommand(pathModel, pathModel.getPath(), transformed));
		pathModel.setPath(transformed);
		transformClip(at, commands);
		refreshClippedBounds();
		notifyListeners(true, commands);
	}

	/**
	 * Builds the transform from the orientation type, the two factors and the angle, then applies
	 * it to path and clip like a translation.
	 */
	public void applyTransform(int type, double fxd, double fyd, Vector<Annotation> commands, double angle)
	{
		if (!isInRenderList())
			return;
		context.paintItems(children, commands);
		AffineTransform at = orientationTransform(type, fxd, fyd, angle);
		transformPath(at, commands);
	}

	@Override
	public Object getObject()
	{
		return null;
	}

	// Removes the part of the path that lies inside the given rectangle
	public void clipTo(Rectangle2D bounds)
	{
		if (!isInRenderList())
		{
			return;
		}
		// The rectangle and this.bounds are in the space state.transform maps the path into; for a
		// cheap early exit both are mapped back to path space and their bounding boxes compared.
		AffineTransform at = getInverseTransform();
		Shape clip = at.createTransformedShape(bounds);
		Shape ourBounds = at.createTransformedShape(this.bounds);
		if (!clip.getBounds2D().intersects(ourBounds.getBounds2D()))
		{
			return;
		}
		// Clipping runs in the rectangle's own space, so the path is mapped forward here and each
		// result is mapped back with the inverse before it is stored.
		Shape current = getTransform().createTransformedShape(pathModel.getPath());
		GeneralPath fillClip = null;
		GeneralPath strokeClip = null;

		// A filled path is clipped segment by segment, keeping the pieces outside the rectangle.
		if (pathModel.isFilled())
		{
			fillClip = clipShape(current, bounds);
		}
		// A stroked path is clipped by area subtraction instead.
		if (pathModel.isStroked())
		{
			strokeClip = subtractRect(current, bounds);
		}
		// With both paint modes on, the element is split: a stroke-only copy is inserted just
		// before the original in operations and children, and the original keeps only the fill.
		if (pathModel.isStroked() && pathModel.isFilled())
		{
			PathPaintOperator newPathModel = pathModel.copy();
			newPathModel.setStroke(true);
			newPathModel.setFill(false);
			// setStroke/setFill above already give the copy the stroke-only paint mode.
			strokeClip.transform(at);
			newPathModel.setPath(strokeClip);
			int index = operations.indexOf(pathModel);
			operations.add(index, newPathModel);
			// The copy shares state, context, operations and children with this element and
			// receives the same listeners.
			PathElement newElem = new PathElement(newPathModel, state, context, operations, children, null);
			newElem.listeners.addAll(listeners);
			index = children.indexOf(this);
			children.insertElementAt(newElem, index);
			fillClip.transform(at);
			pathModel.setPath(fillClip);
			pathModel.setStroke(false);
		}
		else
		{
			// With only one of fill or stroke on, the result for that mode is the one used.
			GeneralPath clipped = fillClip != null ? fillClip : strokeClip;
			clipped.transform(at);
			pathModel.setPath(clipped);
		}
	}

	/**
	 * Area treats the shape as a filled region, so the result is the outline of the region left
	 * after taking away the rectangle.
	 */
	private GeneralPath subtractRect(Shape original, Rectangle2D bounds)
	{
		Area originalArea = new Area(original);
		Area rect = new Area(bounds);
		originalArea.subtract(rect);
		return new GeneralPath(originalArea);
	}

	// Keeps the pieces of each segment that lie outside the rectangle
	private GeneralPath clipShape(Shape original, Rectangle2D bounds)
	{
		// PathIterator gives only end points, so last tracks the current point to rebuild each
		// segment, and subpathStart lets SEG_CLOSE be clipped as an explicit line back to the
		// start.
		GeneralPath ret = new GeneralPath();
		double[] data = new double[6];
		PathIterator iter = original.getPathIterator(null);
		Point2D last = new Point2D.Double();
		Point2D subpathStart = new Point2D.Double();
		while (!iter.isDone())
		{
			switch (iter.currentSegment(data))
			{
				case PathIterator.SEG_MOVETO:
				{
					last.setLocation(data[0], data[1]);
					subpathStart.setLocation(last);
					break;
				}
				case PathIterator.SEG_LINETO:
				{
					Line2D line = new Line2D.Double(last.getX(), last.getY(), data[0], data[1]);
					GeneralPath clipped = clipLine(bounds, line);
					last.setLocation(data[0], data[1]);
					// Appending with connect false makes every kept piece its own subpath; MOVETO
					// adds nothing by itself.
					ret.append(clipped, false);
					break;
				}
				case PathIterator.SEG_QUADTO:
				{
					QuadCurve2D curve = new QuadCurve2D.Double(last.getX(), last.getY(), data[0], data[1], data[2], data[3]);
					GeneralPath clipped = clipQuad(bounds, curve);
					last.setLocation(data[2], data[3]);
					ret.append(clipped, false);
					break;
				}
				case PathIterator.SEG_CUBICTO:
				{
					CubicCurve2D curve = new CubicCurve2D.Double(last.getX(), last.getY(), data[0], data[1], data[2], data[3], data[4], data[5]);
					GeneralPath clipped = clipCubic(bounds, curve);
					last.setLocation(data[4], data[5]);
					ret.append(clipped, false);
					break;
				}
				case PathIterator.SEG_CLOSE:
				{
					Line2D closeLine = new Line2D.Double(last, subpathStart);
					GeneralPath clipped = clipLine(bounds, closeLine);
					last.setLocation(subpathStart);
					ret.append(clipped, false);
					break;
				}
			}
			iter.next();
		}
		return ret;
	}

	/**
	 * Each span is a parameter range [start, end] of the source curve lying outside the rectangle;
	 * every span becomes its own subpath.
	 */
	private GeneralPath clipQuad(Rectangle2D bounds, QuadCurve2D source)
	{
		List<CurveSpan> spans = clipQuadRange(bounds, source, 0, 1);
		GeneralPath gp = new GeneralPath();
		for (CurveSpan span : spans)
		{
			QuadCurve2D curve = subCurve(source, span.start, span.end);
			gp.append(curve, false);
		}
		return gp;
	}

	/**
	 * Trims to [0, t2] first; that piece is reparameterized to [0, 1], so t1 is rescaled. Example:
	 * t1 = 0.2, t2 = 0.5 gives t1 = 0.4 on the trimmed curve, and the split there keeps the
	 * original range 0.2 to 0.5.
	 */
	private QuadCurve2D subCurve(QuadCurve2D quadCurve, double t1, double t2)
	{
		double sx = quadCurve.getX1(), ex = quadCurve.getX2(), sy = quadCurve.getY1(), ey = quadCurve.getY2();
		double x = quadCurve.getCtrlX(), y = quadCurve.getCtrlY();
		double result[] = {sx, sy, x, y, ex, ey};
		if (t2 < 1)
		{
			result = trimQuadStart(result, t2);
			t1 = t1 / t2;
		}
		if (t1 > 0)
		{
			result = splitQuad(result, t1);
		}
		return new QuadCurve2D.Double(result[0], result[1], result[2], result[3], result[4], result[5]);
	}

	/**
	 * Keeps the piece from t to the end: it starts at the point on the curve at t, uses the
	 * right-half control point and ends at the original end.
	 */
	private double[] splitQuad(double[] quad, double t)
	{
		double[] split = subdivideQuad(quad, t);
		double[] ret = {split[4],split[5],
			split[2],split[3],
			quad[4],quad[5]};
		return ret;
	}

	/**
	 * Keeps the piece from the start to t: original start, left-half control point, and the point
	 * on the curve at t as its end.
	 */
	private double[] trimQuadStart(double[] quad, double t)
	{
		double[] split = subdivideQuad(quad, t);
		double[] ret = {quad[0],quad[1],
			split[0],split[1],
			split[4],split[5]};
		return ret;
	}

	/**
	 * Points on the rectangle's edge count as inside.
	 */
	private boolean isOutside(Point2D pt, Rectangle2D rect)
	{
		return pt.getX() < rect.getMinX() ||
				pt.getY() < rect.getMinY() ||
				pt.getX() > rect.getMaxX() ||
				pt.getY() > rect.getMaxY();
	}

	/**
	 * Collects up to four crossings in the order left, top, right, bottom edge, packed from index
	 * 0 with nulls after the last one. Vertical lines skip the vertical edges and horizontal lines
	 * skip the horizontal edges, so the slope helpers never divide by zero.
	 */
	private void findIntersections(Rectangle2D bounds, Line2D line, Point2D[] output)
	{
		for (int ii = 0; ii < 4; ++ii) output[ii] = null;
		int index = 0;
		double minx = bounds.getMinX(), maxx = bounds.getMaxX();
		double miny = bounds.getMinY(), maxy = bounds.getMaxY();
		if (line.getX1() != line.getX2() && line.intersectsLine(minx, miny, minx, maxy))
		{
			output[index++] = intersectVertical(line, minx);
		}
		if (line.getY1() != line.getY2() && line.intersectsLine(minx, miny, maxx, miny))
		{
			output[index++] = intersectHorizontal(line, miny);
		}
		if (line.getX1() != line.getX2() && line.intersectsLine(maxx, miny, maxx, maxy))
		{
			output[index++] = intersectVertical(line, maxx);
		}
		if (line.getY1() != line.getY2() && line.intersectsLine(minx, maxy, maxx, maxy))
		{
			output[index++] = intersectHorizontal(line, maxy);
		}
	}

	/**
	 * Stops at the first null, relying on the packing from findIntersections; returns null when
	 * the array holds no crossing.
	 */
	private Point2D nearestPoint(Point2D sentinel, Point2D[] intersections)
	{
		Point2D ret = null;
		double dist = 0;
		for (int ii = 0; ii < 4; ++ii)
		{
			Point2D pt = intersections[ii];
			if (pt == null) break;
			if (ret == null)
			{
				ret = pt;
				dist = sentinel.distanceSq(ret);
			}
			else
			{
				double newDist = sentinel.distanceSq(pt);
				if (newDist < dist)
				{
					ret = pt;
					dist = newDist;
				}
			}
		}
		return ret;
	}

	/**
	 * Keeps the parts of a straight segment outside the rectangle. Example: rectangle x 5..15, y
	 * 0..10, line (0,5) to (20,5): both ends are outside, the crossings are (5,5) and (15,5), so
	 * the result holds (0,5)-(5,5) and (15,5)-(20,5).
	 */
	private GeneralPath clipLine(Rectangle2D bounds, Line2D line)
	{
		GeneralPath ret = new GeneralPath();
		Point2D pt1 = line.getP1();
		Point2D pt2 = line.getP2();
		boolean start = isOutside(pt1, bounds);
		boolean end = isOutside(pt2, bounds);
		// Both end points inside or on the edge means nothing of the line is kept.
		if (!start && !end) return ret;
		Point2D[] points = new Point2D[4];
		findIntersections(bounds, line, points);
		int newEnd=0;
		for (; newEnd < points.length && points[newEnd] != null; ++newEnd);
		// An outside end point with no edge crossing means the line passes by the rectangle.
		if (newEnd == 0)
		{
			//then the whole line is kept
			ret.append(line, false);
			return ret;
		}
		// Each outside end point is joined to its nearest crossing, which is where the line first
		// enters the rectangle from that side.
		if (start)
		{
			Point2D newPt1 = nearestPoint(pt1, points);
			if (newPt1 == null)
			{
				LicenseValidator.debugPrint("no closest pt found, but that doesn't make any sense, i.e. this statement should be impossible and probably is but there's a bug if you're reading this in the log/console");
			}
			else
			{
				ret.append(new Line2D.Double(pt1, newPt1), false);
			}
		}
		if (end)
		{
			Point2D newPt2 = nearestPoint(pt2, points);
			if (newPt2 == null)
			{
				LicenseValidator.debugPrint("no closest pt found, but that doesn't make any sense, i.e. this statement should be impossible and probably is but there's a bug if you're reading this in the log/console");
			}
			else
			{
				ret.append(new Line2D.Double(newPt2, pt2), false);
			}
		}
		return ret;
	}

	/**
	 * Uses the slope-intercept form. Example: line (0,0) to (10,5) at x = 4 gives slope 0.5,
	 * intercept 0 and y = 2.
	 */
	private Point2D intersectVertical(Line2D line, double xCoord)
	{
		double deltaX = line.getX2()-line.getX1();
		if (deltaX == 0) return null;
		double slope = (line.getY2()-line.getY1())/deltaX;
		double lineYIntercept = line.getY1()-slope*line.getX1();
		double yCoord = slope*xCoord + lineYIntercept;
		return new Point2D.Double(xCoord,yCoord);
	}

	/**
	 * Solves the slope-intercept form for x. Example: line (0,0) to (10,5) at y = 2 gives x = 4;
	 * vertical and flat lines return x1.
	 */
	private Point2D intersectHorizontal(Line2D line, double yCoord)
	{
		double deltaX = line.getX2() - line.getX1();
		if (deltaX == 0) return new Point2D.Double(line.getX1(), yCoord);
		double slope = (line.getY2()-line.getY1())/deltaX;
		if (slope == 0) return new Point2D.Double(line.getX1(), yCoord);
		double lineYIntercept = line.getY1() - slope * line.getX1();
		double xCoord = (yCoord-lineYIntercept)/slope;
		return new Point2D.Double(xCoord, yCoord);
	}

	/**
	 * Same as clipQuad, for cubic segments.
	 */
	private GeneralPath clipCubic(Rectangle2D bounds, CubicCurve2D source)
	{
		List<CurveSpan> spans = clipCubicRange(bounds, source, 0, 1);
		GeneralPath gp = new GeneralPath();
		for (CurveSpan span : spans)
		{
			CubicCurve2D curve = subCubic(source, span.start, span.end);
			gp.append(curve, false);
		}
		return gp;
	}

	/**
	 * Same trimming and rescaling as subCurve: the end is cut at t2 first, then t1 is rescaled to
	 * t1 / t2 before the start is cut.
	 */
	private CubicCurve2D subCubic(CubicCurve2D cubicCurve, double t1, double t2)
	{
		double sx = cubicCurve.getX1(), ex = cubicCurve.getX2(), sy = cubicCurve.getY1(), ey = cubicCurve.getY2();
		double x = cubicCurve.getCtrlX1(), y = cubicCurve.getCtrlY1();
		double x2 = cubicCurve.getCtrlX2(), y2 = cubicCurve.getCtrlY2();
		double[] result = {sx, sy, x, y, x2, y2, ex, ey};
		if (t2 < 1)
		{
			result = trimCubicStart(result, t2);
			t1 = t1 / t2;
		}
		if (t1 > 0)
		{
			result = trimCubicEnd(result, t1);
		}
		return new CubicCurve2D.Double(result[0], result[1], result[2], result[3], result[4], result[5], result[6], result[7]);
	}

	/**
	 * One de Casteljau step on six quad coordinates: it returns the left-half control point, the
	 * right-half control point and the point on the curve at t.
	 */
	private double[] subdivideQuad(double[] cubic, double t)
	{
		double sx = cubic[0], ex = cubic[4], sy = cubic[1], ey = cubic[5];
		double x = cubic[2], y = cubic[3];
		double xs = lerp(sx, x, t);
		double ys = lerp(sy, y, t);
		double xe = lerp(x, ex, t);
		double ye = lerp(y, ey, t);
		double xm = lerp(xs, xe, t);
		double ym = lerp(ys, ye, t);
		return new double[]{xs, ys, xe, ye, xm, ym};
	}

	/**
	 * De Casteljau step on eight cubic coordinates. Output pairs: 0-1 left first control, 2-3
	 * blend of the two controls, 4-5 right second control, 6-7 left second control, 8-9 right
	 * first control, 10-11 the point on the curve at t.
	 */
	private double[] subdivideCubic(double[] cubic, double t)
	{
		double sx = cubic[0], ex = cubic[6], sy = cubic[1], ey = cubic[7];
		double x1 = cubic[2], y1 = cubic[3];
		double x2 = cubic[4], y2 = cubic[5];
		double x1sa = lerp(sx, x1, t);
		double y1sa = lerp(sy, y1, t);
		double x1sb = lerp(x1, x2, t);
		double y1sb = lerp(y1, y2, t);
		double x2A = lerp(x1sa, x1sb, t);
		double y2A = lerp(y1sa, y1sb, t);
		double x2B = lerp(x2, ex, t);
		double y2B = lerp(y2, ey, t);
		double x2Ba = lerp(x1sb, x2B, t);
		double y2Ba = lerp(y1sb, y2B, t);
		double cx = lerp(x2A, x2Ba, t);
		double cy = lerp(y2A, y2Ba, t);
		return new double[]{x1sa, y1sa, x1sb, y1sb, x2B, y2B, x2A, y2A, x2Ba, y2Ba, cx, cy};
	}

	/**
	 * A parameter range of a curve; the constructor rejects reversed ranges or ones outside [0,
	 * 1], and end stays mutable so adjacent spans can be merged.
	 */
	private static class CurveSpan
	{
		double start;
		double end;

		CurveSpan(double start, double end)
		{
			if (start > end || start < 0 || end > 1) throw new IllegalArgumentException("invalid start or end values");
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Returns a at t = 0 and b at t = 1; for example lerp(2, 6, 0.25) = 3.
	 */
	private static double lerp(double a,double b,double t)
	{
		return b*t+a*(1-t);
	}

	/**
	 * Left half [0, t]: original start, pairs 0-1 and 6-7 as controls, and the point at t as its
	 * end.
	 */
	private double[] trimCubicStart(double[] cubic, double t)
	{
		double[] res = subdivideCubic(cubic, t);
		return new double[]{cubic[0],cubic[1],
			res[0],res[1],
			res[6],res[7],
			res[10],res[11]
		};
	}

	/**
	 * Right half [t, 1]: the point at t, pairs 8-9 and 4-5 as controls, then the original end.
	 */
	private double[] trimCubicEnd(double[] cubic, double t)
	{
		double[] res = subdivideCubic(cubic, t);
		return new double[]
		{
			res[10],res[11],
			res[8],res[9],
			res[4],res[5],
			cubic[6], cubic[7]
		};
	}

	// Finds by subdivision the parameter ranges of the curve that lie outside the rectangle
	private List<CurveSpan> clipQuadRange(Rectangle2D bounds, QuadCurve2D source, double start, double end)
	{
		// start and end are the parameters of this piece within the original curve, which keeps
		// the returned spans in the original curve's terms.
		assert start < end && start >=0 && end <=1;
		Rectangle2D srcBounds = source.getBounds2D();
		// A piece whose bounding box lies inside the rectangle is dropped; one that misses the
		// rectangle is kept whole.
		if (bounds.contains(srcBounds)) return new ArrayList<CurveSpan>();
		// The 0.01 size cutoff ends the recursion, so a tiny piece that still touches the
		// rectangle is kept whole.
		if (!source.intersects(bounds) || (srcBounds.getWidth() < .01 && srcBounds.getHeight() < .01))
		{
			CurveSpan out = new CurveSpan(start, end);
			List<CurveSpan> ret = new ArrayList<CurveSpan>();
			ret.add(out);
			return ret;
		}
		QuadCurve2D.Double firstHalf = new QuadCurve2D.Double();
		QuadCurve2D.Double secondHalf = new QuadCurve2D.Double();
		source.subdivide(firstHalf, secondHalf);
		// Each half of the curve maps to half of the parameter range, so the subdivision tracks
		// the original t values.
		double mid = (end + start)/2;
		List<CurveSpan> spansA = clipQuadRange(bounds, firstHalf, start, mid);
		List<CurveSpan> spansB = clipQuadRange(bounds, secondHalf, mid, end);
		boolean merged = false;
		if (!spansB.isEmpty() && !spansA.isEmpty())
		{
			CurveSpan first = spansB.get(0);
			CurveSpan second = spansA.get(spansA.size()-1);
			// Spans that meet at mid are joined, so a run outside the rectangle across both halves
			// becomes one span. Example: [0, 0.5] and [0.5, 0.75] become [0, 0.75], and the first
			// span of spansB is skipped.
			if (Math.abs(second.end-first.start) < .001)
			{
				second.end = first.end;
				merged = true;
			}
		}
		for (int i = (merged ? 1 : 0); i < spansB.size(); i++)
		{
			spansA.add(spansB.get(i));
		}
		return spansA;
	}

	/**
	 * Same recursion, cutoffs and merging as clipQuadRange, for cubic curves.
	 */
	private List<CurveSpan> clipCubicRange(Rectangle2D bounds, CubicCurve2D source, double start, double end)
	{
		assert start < end && start >=0 && end <=1;
		Rectangle2D srcBounds = source.getBounds2D();
		if (bounds.contains(srcBounds)) return new ArrayList<CurveSpan>();
		if (!source.intersects(bounds) || (srcBounds.getWidth() < .01 && srcBounds.getHeight() < .01))
		{
			CurveSpan out = new CurveSpan(start, end);
			List<CurveSpan> ret = new ArrayList<CurveSpan>();
			ret.add(out);
			return ret;
		}
		CubicCurve2D.Double firstHalf = new CubicCurve2D.Double();
		CubicCurve2D.Double secondHalf = new CubicCurve2D.Double();
		source.subdivide(firstHalf, secondHalf);
		double mid = (end + start)/2;
		List<CurveSpan> spansA = clipCubicRange(bounds, firstHalf, start, mid);
		List<CurveSpan> spansB = clipCubicRange(bounds, secondHalf, mid, end);
		boolean merged = false;
		if (!spansB.isEmpty() && !spansA.isEmpty())
		{
			CurveSpan first = spansB.get(0);
			CurveSpan second = spansA.get(spansA.size()-1);
			if (Math.abs(second.end-first.start) < .001)
			{
				second.end = first.end;
				merged = true;
			}
		}
		for (int i = (merged ? 1 : 0); i < spansB.size(); i++)
		{
			spansA.add(spansB.get(i));
		}
		return spansA;
	}

	/**
	 * Falls back to the identity when the transform cannot be inverted (for example, a zero
	 * scale), after printing the stack trace.
	 */
	protected AffineTransform getInverseTransform()
	{
		AffineTransform ret = getTransform();
		try
		{
			return ret.createInverse();
		}
		catch (NoninvertibleTransformException e)
		{
			e.printStackTrace();
			return new AffineTransform();
		}
	}

	/**
	 * Returns a copy, so callers can transform it without altering state.transform.
	 */
	private AffineTransform getTransform()
	{
		return new AffineTransform(state.transform);
	}

	/**
	 * Filled paths get their bounds grown by the line width converted to path units. Example:
	 * width 2 and scale 0.5 give 4 units, so each side moves out by 2.
	 */
	@Override
	protected Rectangle2D getShapeBounds()
	{
		Rectangle2D ret = super.getShapeBounds();
		if (((PathPaintOperator) getCurrentOperation()).isFilled())
		{
			float lineWidth = 1;
			// Without a stroke in the state, a width of 1 is used.
			if (state.stroke != null)
			{
				lineWidth = state.stroke.getLineWidth();
			}

			double xScalePrime = Math.abs(lineWidth/state.transform.getScaleX());
			double yScalePrime = Math.abs(lineWidth/state.transform.getScaleY());
			ret.setRect(ret.getX()-xScalePrime/2, ret.getY()-yScalePrime/2, ret.getWidth()+xScalePrime, ret.getHeight()+yScalePrime);
		}
		return ret;
	}

	protected Shape getUserSpaceShape()
	{
		return pathModel.getPath();
	}

	@Override
	protected Shape getShape()
	{
		// Maps the path through the state's transform into the space the bounds and clipping use.
		return state.transform.createTransformedShape(getUserSpaceShape());
	}

	@Override
	public ContentFactory getResource()
	{
		// Returns a factory bound to this element, so copies are built from its current operator
		// and state.
		return this.new Duplicator();
	}

	/**
	 * Moves the element to toPosition in children and rebuilds its operator's place in operations,
	 * recording an undo command for each change. The move is a no-op when the element is already
	 * at that index, so no commands are recorded.
	 */
	@Override
	public void setStyle(int toPosition, Vector<Annotation> commands)
	{
		if (!isInRenderList())
		{
			return;
		}
		if (toPosition < 0)
		{
			LicenseValidator.rethrowIfDev(new IllegalArgumentException("toPosition < 0"));
			return;
		}
		if (toPosition == children.indexOf(this))
		{
			return;
		}

		// The operator is removed first; it is re-inserted wrapped between state-setting operators
		// and a RestoreStateOperator, so it draws with the graphics state of its new place.
		children.remove(this);

		commands.add(new RemoveItemCommand(pathModel, operations));
		operations.remove(pathModel);

		// Inside the list, the operators go in at the clip index of the element currently at
		// toPosition, built from that element's state, and this element takes its place ahead of
		// it.
		if (toPosition < children.size())
		{
			AbstractRenderObject currentElem = children.get(toPosition);
			// A text element at that spot has ensureTextBlock called before its clip index is
			// read.
			if (currentElem instanceof TextElement)
			{
				((TextElement) currentElem).ensureTextBlock(commands);
			}
			int clipIndex = currentElem.findClipIndex();
			List<ContentOperator> opsToInsert = buildStateOperations(currentElem.state);
			opsToInsert.add(pathModel);
			opsToInsert.add(new RestoreStateOperator());
			children.add(toPosition, this);

			commands.add(new InsertRangeCommand(opsToInsert, operations, clipIndex));
			operations.addAll(clipIndex, opsToInsert);
		}
		else
		{
			// At the end of the list the state comes from the form's own state when the context is
			// a FormXObject, and from this element's state otherwise.
			List<ContentOperator> opsToInsert = null;
			if (context instanceof FormXObject)
			{
				opsToInsert = buildStateOperations(((FormXObject) context).state);
			}
			else
			{
				opsToInsert = getStateOperations();
			}
			opsToInsert.add(pathModel);
			opsToInsert.add(new RestoreStateOperator());
			children.add(this);
			commands.add(new InsertRangeCommand(opsToInsert, operations, operations.size()));
			operations.addAll(opsToInsert);
		}
		toggleClip(commands);
		notifyListeners(true, commands);
	}

	@Override
	public void setColor(Color fill, PdfPage doc)
	{
		Vector<Annotation> commands = new Vector<Annotation>();

		// The fill is the strokePaint side (getStrokeColor, editor flag false) and the stroke the
		// fillPaint side (getFillColor, flag true), as ColorSpaceOperator.applyTo keeps them.
		if (hasFill() &&
				!(state.fillColorSpace instanceof AbstractShading))
		{
			// The fill is recolored unless its color space is a shading; a Shading instead gets
			// the new color as its background.
			setFillOrStrokeColor(ColorOperator.recolor(getStrokeColor(), fill), false, commands);
		}
		else if (hasFill() &&
				state.fillColorSpace instanceof Shading)
		{
			((Shading) state.fillColorSpace).setBackground(fill);
		}

		if (hasStroke() &&
				!(state.strokeColorSpace instanceof AbstractShading))
		{

			// When the current stroke-side color is white, the stroke is switched off instead of
			// being recolored.
			if (getFillColor().equals(Color.white))
			{
				applyStroke(false, commands);
			}
			else
			{
				setFillOrStrokeColor(ColorOperator.recolor(getFillColor(), fill), true, commands);
			}
		}
		else if (hasStroke() &&
				state.strokeColorSpace instanceof Shading)
		{
			((Shading) state.strokeColorSpace).setBackground(fill);
		}
		else if (hasStroke() &&
				state.strokeColorSpace instanceof Painter)
		{
			try
			{
				// For a pattern painter, its child content is collected into render objects and
				// each is recolored in turn; a PDFException is printed and the remaining objects
				// are skipped.
				ContentCollector collector = new ContentCollector(doc, null);

				List<AbstractRenderObject> patternElements = collector.collect(((Painter)state.strokeColorSpace).getChildren());

				for (AbstractRenderObject elem : patternElements)
				{
					elem.setColor(fill, doc);
				}
			}
			catch (PDFException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes the same choices as setColor, but grouped under the fill flag and the stroke flag.
	 */
	public void replaceColor(Color fill, PdfPage doc)
	{
		Vector<Annotation> commands = new Vector<Annotation>();

		if (hasFill())
		{
			if (!(state.fillColorSpace instanceof AbstractShading))
			{
				setFillOrStrokeColor(ColorOperator.recolor(getStrokeColor(), fill), false, commands);
			}
			else if (state.fillColorSpace instanceof Shading)
			{
				((Shading) state.fillColorSpace).setBackground(fill);
			}
		}

		if (hasStroke())
		{
			if (!(state.strokeColorSpace instanceof AbstractShading))
			{

				if (getFillColor().equals(Color.white))
				{
					applyStroke(false, commands);
				}
				else
				{
					setFillOrStrokeColor(ColorOperator.recolor(getFillColor(), fill), true, commands);
				}
			}
			else if (state.strokeColorSpace instanceof Shading)
			{
				((Shading) state.strokeColorSpace).setBackground(fill);
			}
			else if (state.strokeColorSpace instanceof Painter)
			{
				try
				{
					ContentCollector collector = new ContentCollector(doc, null);

					List<AbstractRenderObject> patternElements = collector.collect(((Painter)state.strokeColorSpace).getChildren());

					for (AbstractRenderObject elem : patternElements)
					{
						elem.setColor(fill, doc);
					}
				}
				catch (PDFException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public List<PropertyKey> getSubItems()
	{
		// Returns the shared static vector itself, so a change by any caller affects every
		// PathElement.
		return supportedTypes;
	}

	/**
	 * Duplicates the element onto a page: state operators, a copy of the operator and a
	 * RestoreStateOperator are appended to the page's operation list with an undo command.
	 */
	private class Duplicator implements ContentFactory
	{
		@Override
		public AbstractRenderObject createContent(PdfPage main, Vector<AbstractRenderObject> children, Collection<? extends ChangeListener2> listeners2, List<Annotation> commands) throws PDFException
		{
			List<ContentOperator> newOps = getStateOperations();
			PathPaintOperator newPath = pathModel.copy();
			newOps.add(newPath);
			newOps.add(new RestoreStateOperator());
			List<ContentOperator> allOps = main.getOperationList(true);
			commands.add(new InsertRangeCommand(newOps, allOps, allOps.size()));
			allOps.addAll(newOps);

			// The copy gets a copied state, the page's annotation set as context and every given
			// listener, and joins children before its clip is toggled.
			PathElement newPathElem = new PathElement(newPath, state.copy(), ImagePlacer.getAnnotationSet(main), allOps, children, null);
			for (ChangeListener2 al : listeners2)
			{
				newPathElem.addListener(al);
			}
			children.add(newPathElem);
			newPathElem.toggleClip(commands);
			return newPathElem;
		}
	}

	@Override
	public String toString()
	{
		// Uses the localized label for a path.
		return Messages.INSTANCE.getString("Path");
	}
}
