/*
 * Replays a RecordList in order and returns one rectangle: it starts from the list's own origin
 * and extent, then lets origin, extent and the first clip record move or widen that rectangle. On
 * the way it keeps a small model of the device state. That model holds the pen position, pen and
 * brush selection, the world transform, an open path, an ended path and the clip being built. Each
 * record type is handled by one case of a switch in getBounds. Save and restore records push and
 * pop fourteen state entries on a local stack, so nested states come back in reverse order.
 * appendPolygon shares the path fields with getBounds and only adds geometry while a path is open.
 */
package com.solvalio.metafile.emf;

import com.solvalio.metafile.geom.shape.data.PolygonData;
import com.solvalio.util.LicenseValidator;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Walks the metafile records to compute the drawing bounds, tracking the
 * current path, clipping and the world transform.
 */
public class EmfPathBuilder extends MetafileBase {

	/**
	 * Reset to null at the start of each getBounds call and saved and restored with the rest of
	 * the drawing state.
	 */
	private Color fillColor;

	private Color backgroundColor;

	/**
	 * Every drawing case checks currentPath for null, so geometry outside a begin/end path pair is
	 * skipped, though move and line records still update the pen position.
	 */
	private GeneralPath currentPath = null, // path that has been started but
											// not ended
			closedPath = null; // path that has been ended but not acted upon...
								// nonnull means there is a pending path
								// operation (clip) on the ended path.

	/**
	 * World transform tracked while walking the records. Non-null once
	 * getBounds has started.
	 */
	AffineTransform worldTransform = null;

	/**
	 * Only touched by the save and restore records, which keep it in the first stack slot.
	 */
	private int polyMode;

	/**
	 * Built up by the rectangle-clip and path-combine records; the merge record folds it into
	 * clipRegion and sets it back to null.
	 */
	private Shape pendingClip;

	/**
	 * Intersection of every pending clip merged so far; null until the first merge.
	 */
	private Shape clipRegion;

	/*
	 * Construct object directly from existing RecordList
	 */
	public EmfPathBuilder(RecordList iRecords) {
		// Delegates with fixed arguments to the private constructor.
		this(iRecords, 0, 0, 1);
	}

	private EmfPathBuilder(RecordList iRecords, int passedNull, int passedNull2, float defaultScale) {
		setRecords(iRecords);

		// PaintCache is a shared singleton, so this drops paints cached by any earlier user of the
		// cache.
		PaintCache.getInstance().clearCache();
	}

	public Rectangle2D getBounds() {

		// Set by the first rectangle clip or the first path-copy clip, whichever comes first;
		// after that, clips no longer widen the rectangle.
		boolean bounded = false;

		int left = records.left, top = records.top;
		// right and bottom are absolute, e.g. records.left 10 with width 100 gives right 110.
		int right = records.width + records.left, bottom = records.height + records.top;

		// Pen position, already offset by left/top; move, line, polyline and continuing-curve
		// records update it.
		float currentX = 0, currentY = 0;
		int penIndex = -1, brushIndex = -1, fontIndex = -1;

		// Starts at 1 and is only saved and restored here.
		int bkMode = 1;

		// Stack layout is: INT=polyMode, INT=bkMode,
		// AffineTransform, FLOAT=currentX, FLOAT=currentY, INT=penIndex,
		// INT=brushIndex, INT=fontIndex, COLOR=fillColor, COLOR=BgColor,
		// GeneralPath=currentPath, GeneralPath=closedPath, Shape=pendingClip,
		// Shape=clipRegion
		Stack<Object> stateStack = new Stack<Object>();

		// A fresh identity per call; modify-transform modes 2 and 3 change this object in place.
		worldTransform = new AffineTransform();

		// Find the index up to which parse records are to be processed
		int to = records.size();

		// Pen, brush and font selection start empty (-1) for each walk.
		penIndex = brushIndex = fontIndex = -1;
		fillColor = null;
		backgroundColor = Color.white;

		for (int i = 0; i < to; i++) {
			MetafileRecord rec = records.get(i);

			switch (rec.type) {
			case 30: // save the drawing state
				stateStack.push(Integer.valueOf(this.polyMode));
				stateStack.push(bkMode);
				// A copy is pushed because concatenate and preConcatenate mutate the live
				// transform, which would otherwise alter the saved one.
				stateStack.push(new AffineTransform(worldTransform));
				stateStack.push(currentX);
				stateStack.push(currentY);
				stateStack.push(penIndex);
				stateStack.push(brushIndex);
				stateStack.push(fontIndex);
				stateStack.push(fillColor);
				stateStack.push(backgroundColor);
				// The live path object is pushed and work continues on a copy, so edits made after
				// the save leave the saved path as it was; the same holds for the three shapes
				// below.
				stateStack.push(currentPath);
				if (currentPath != null)
					currentPath = new GeneralPath(currentPath);
				stateStack.push(closedPath);
				if (closedPath != null)
					closedPath = new GeneralPath(closedPath);
				stateStack.push(pendingClip);
				if (pendingClip != null)
					pendingClip = new GeneralPath(pendingClip);
				stateStack.push(clipRegion);
				if (clipRegion != null)
					clipRegion = new GeneralPath(clipRegion);
				break;

			case 295: // restore a saved drawing state
				// The parameter counts states to pop, e.g. -1 pops one saved state and -3 pops
				// three; zero or positive pops nothing.
				int restoreDC = rec.getParam(0); // should be negative
				while (restoreDC < 0) {
					restoreDC++;
					// When fewer than ten entries remain, that step pops nothing but the loop
					// still counts toward zero.
					if (stateStack.size() >= 10) {// only restore if enough at
													// top of stack
						clipRegion = (Shape) stateStack.pop();
						pendingClip = (Shape) stateStack.pop();
						closedPath = (GeneralPath) stateStack.pop();
						currentPath = (GeneralPath) stateStack.pop();
						backgroundColor = (Color) stateStack.pop();
						fillColor = (Color) stateStack.pop();
						fontIndex = ((Integer) stateStack.pop()).intValue();
						brushIndex = ((Integer) stateStack.pop()).intValue();
						penIndex = ((Integer) stateStack.pop()).intValue();
						currentY = ((Float) stateStack.pop()).floatValue();
						currentX = ((Float) stateStack.pop()).floatValue();
						worldTransform = (AffineTransform) stateStack.pop();
						bkMode = ((Integer) stateStack.pop()).intValue();
						this.polyMode = ((Integer) stateStack.pop()).intValue();
					}
				}
				break;

			case 532: // move to
				// Coordinates are offset by the current origin, e.g. left 100 and parameter 5 give
				// x 105.
				currentX = left + rec.getParam(0);
				currentY = top + rec.getParam(1);
				if (currentPath != null)
					currentPath.moveTo(currentX, currentY);
				break;

			case 531: // line to
				// GeneralPath.lineTo throws IllegalPathStateException without a current point, so
				// the subpath is first started at the pen position.
				if (currentPath != null && currentPath.getCurrentPoint() == null)
					currentPath.moveTo(currentX, currentY);
				currentX = left + rec.getParam(0);
				currentY = top + rec.getParam(1);
				if (currentPath != null)
					currentPath.lineTo(currentX, currentY);
				break;

			// Parameter 0 is a point count, then x,y pairs from parameter 1; the first point
			// starts a subpath and the rest are joined by lines, e.g. 3 points read parameters 1
			// to 6.
			case 804:
				if (currentPath != null) {
					int nPoint = rec.getParam(0);
					if (nPoint > 0) {
						currentX = left + rec.getParam(1);
						currentY = top + rec.getParam(2);
						currentPath.moveTo(currentX, currentY);
						for (int j = 1; j < nPoint; ++j) {
							currentX = left + rec.getParam(2 * j + 1);
							currentY = top + rec.getParam(2 * j + 2);
							currentPath.lineTo(currentX, currentY);
						}
					}
				}
				break;

			// Same layout as the previous case; here the loop runs from the first point, so after
			// the moveTo every point, the first included, gets a lineTo.
			case 805:
				if (currentPath != null) {
					int nPoint = rec.getParam(0);
					if (nPoint > 0) {
						currentX = left + rec.getParam(1);
						currentY = top + rec.getParam(2);
						currentPath.moveTo(currentX, currentY);
						for (int j = 0; j < nPoint; ++j) {
							currentX = left + rec.getParam(2 * j + 1);
							currentY = top + rec.getParam(2 * j + 2);
							currentPath.lineTo(currentX, currentY);
						}
					}
				}
				break;

			case 4096:
				/*
				 * Points: Start Pt, ctrl1, ctrl2, endpt, ctrl1, ctrl2, ....
				 */
				if (currentPath != null) {
					// Parameter 0 counts the start point plus three points per curve, e.g. 7 gives
					// (7-1)/3 = 2 curves; leftover points are dropped by the integer division.
					int nCurve = (rec.getParam(0) - 1) / 3;
					float startX = left + rec.getParam(1);
					float startY = top + rec.getParam(2);
					currentPath.moveTo(startX, startY);
					float lastX = startX, lastY = startY;
					for (int j = 0; j < nCurve; ++j) {
						// Curve j reads six parameters from idx + 3, e.g. the second curve (j = 1)
						// reads parameters 9 to 14.
						int idx = j * 6;
						float cx1 = left + rec.getParam(idx + 3);
						float cy1 = top + rec.getParam(idx + 4);
						float cx2 = left + rec.getParam(idx + 5);
						float cy2 = top + rec.getParam(idx + 6);
						float px = left + rec.getParam(idx + 7);
						float py = top + rec.getParam(idx + 8);
						currentPath.curveTo(cx1, cy1, cx2, cy2, px, py);
						lastX = px;
						lastY = py;
					}

				}
				break;

			case 4097:
				/* Beziers continuing from the current position */
				if (currentPath != null) {
					// No start point is stored: parameter 0 counts three points per curve, e.g. 6
					// gives 2 curves read from parameters 1 to 6 and 7 to 12.
					int nCurve = rec.getParam(0) / 3;
					// If the path has no current point yet, start it at the
					// current position
					float lastX = currentX, lastY = currentY;
					if (currentPath.getCurrentPoint() == null) {
						lastX = currentX;
						lastY = currentY;
						currentPath.moveTo(lastX, lastY);
					}
					for (int j = 0; j < nCurve; ++j) {
						int idxs = j * 6;
						float cx1 = left + rec.getParam(idxs + 1);
						float cy1 = top + rec.getParam(idxs + 2);
						float cx2 = left + rec.getParam(idxs + 3);
						float cy2 = top + rec.getParam(idxs + 4);
						float px = left + rec.getParam(idxs + 5);
						float py = top + rec.getParam(idxs + 6);
						currentPath.curveTo(cx1, cy1, cx2, cy2, px, py);
						lastX = px;
						lastY = py;
					}
					// The pen ends on the last curve end point.
					currentX = lastX;
					currentY = lastY;
				}
				break;

			case 4102:
				if (currentPath != null) {
					// Each x,y pair becomes a line from the path's current point; unlike the other
					// line cases, this leaves currentX and currentY unchanged.
					int nPoint = rec.getParam(0);
					if (nPoint > 0) {
						for (int j = 0; j < nPoint; ++j) {
							float px = left + rec.getParam(2 * j + 1);
							float py = top + rec.getParam(2 * j + 2);
							currentPath.lineTo(px, py);
						}
					}
				}
				break;

			case 1336: // poly polygon
				// Only in the identity-transform branch are coordinates read without adding the
				// left/top origin; the other branch adds it.
				if ((rec instanceof PolyPolygonRecord) && worldTransform.isIdentity()) {

					// Layout: parameter 0 is the polygon count, then one point count per polygon,
					// then all x,y pairs; e.g. polygons of 3 and 4 points put counts at 1 and 2,
					// the first polygon at 3 to 8 and the second from 9.
					int numPolygons = rec.getParam(0);
					int[] pointsPerPolygon = new int[numPolygons];
					for (int j = 0; j < numPolygons; ++j) {
						pointsPerPolygon[j] = rec.getParam(j + 1);
					}
					int ds2 = numPolygons + 1;
					List<PolygonData> polyDataList2 = new ArrayList<PolygonData>(numPolygons);
					for (int k = 0; k < numPolygons; ++k) {
						int curPolyPts = pointsPerPolygon[k];
						float[] curPolyXCordArray = new float[curPolyPts];
						float[] curPolyYCordArray = new float[curPolyPts];

						for (int j = 0; j < curPolyPts; ++j) {
							int index = ds2 + 2 * j;
							curPolyXCordArray[j] = rec.getParam(index);
							curPolyYCordArray[j] = rec.getParam(index + 1);

						}
						PolygonData polyData = new PolygonData(curPolyXCordArray, curPolyYCordArray, curPolyPts);

						// Moves past this polygon's pairs to where the next polygon's points
						// begin.
						ds2 += curPolyPts * 2;
						polyDataList2.add(polyData);
						// Each polygon becomes its own closed subpath of the open path.
						appendPolygon(curPolyXCordArray, curPolyYCordArray, curPolyPts);

					}
				} else {
					final int numPolygons = rec.getParam(0);
					int[] pointsPerPolygon = new int[numPolygons];
					for (int j = 0; j < numPolygons; ++j) {
						pointsPerPolygon[j] = rec.getParam(j + 1);
					}
					int ds2 = numPolygons + 1;
					List<PolygonData> polyDataList2 = new ArrayList<PolygonData>(numPolygons);
					for (int k = 0; k < numPolygons; ++k) {
						int curPolyPts = pointsPerPolygon[k];
						float[] curPolyXCordArray = new float[curPolyPts];
						float[] curPolyYCordArray = new float[curPolyPts];

						for (int j = 0; j < curPolyPts; ++j) {
							int index = ds2 + 2 * j;
							curPolyXCordArray[j] = left + rec.getParam(index);
							curPolyYCordArray[j] = top + rec.getParam(index + 1);

						}
						PolygonData polyData = new PolygonData(curPolyXCordArray, curPolyYCordArray, curPolyPts);

						ds2 += curPolyPts * 2;
						polyDataList2.add(polyData);
						appendPolygon(curPolyXCordArray, curPolyYCordArray, curPolyPts);
					}
				}
				break;

			case 301: // select object
				/*
				 * bit 0x80000000 indicates a stock object
				 */
				int objIndx = rec.getParam(0);

				// Only stock selections change state: the low byte 0 to 4 selects a pen, 5 clears
				// it, 6 or 7 selects a brush, 8 clears it; other codes and non-stock indexes leave
				// it as it was.
				if ((objIndx & 0x80000000) != 0) {
					switch (objIndx & 0xFF) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						penIndex = objIndx;
						break;
					case 5:
						penIndex = -1;
						break;
					case 6:
					case 7:
						brushIndex = objIndx;
						break;
					case 8:
						brushIndex = -1;
						break;
					default:
						break;
					}
				}
				break;
			case 523: // origin
				// Replaces the origin only; right and bottom keep their values until an extent
				// record recomputes them.
				left = rec.getParam(0);
				top = rec.getParam(1);
				break;
			case 524: // right and bottom relative to the origin
				int orgX = rec.getParam(0);
				int orgY = rec.getParam(1);

				// Extent is measured from the current origin, e.g. left 10 and parameter 200 give
				// right 210.
				right = left + orgX;
				bottom = top + orgY;

				break;
			case 1046: { // intersect the pending clip with a rectangle
				int x1 = rec.getParam(0);
				int y1 = rec.getParam(1);
				int x2 = rec.getParam(2);
				int y2 = rec.getParam(3);
				// Parameters are two corners, so width and height are their differences; no origin
				// offset is added here.
				Rectangle2D.Float clipRect = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
				// Only the first clip widens the rectangle, e.g. bounds 0,0 to 100,100 and clip
				// 20,-10 to 150,80 give top -10 and right 150.
				if (!bounded) {
					bounded = true;
					if (x1 < left)
						left = x1;
					if (y1 < top)
						top = y1;
					if (x2 > right)
						right = x2;
					if (y2 > bottom)
						bottom = y2;
				}
				if (pendingClip == null) {
					pendingClip = clipRect;
				} else {
					// Area is used because intersecting two shapes needs its set operations.
					Area area = new Area(pendingClip);
					area.intersect(new Area(clipRect));
					pendingClip = area;
				}
				break;
			}
			case 1048: // ellipse
				if (currentPath != null) {
					float x = left + rec.getParam(0);
					float x2 = left + rec.getParam(2);
					float y = top + rec.getParam(1);
					float y2 = top + rec.getParam(3);
					// Parameters are the corners of the bounding box, offset by the origin; append
					// with false keeps it a separate subpath.
					Ellipse2D.Float oval = new Ellipse2D.Float(x, y, (x2 - x), (y2 - y));
					currentPath.append(oval, false);
				}
				break;
			case 1051: // rectangle
				if (currentPath != null) {
					float x = left + rec.getParam(0);
					float x2 = left + rec.getParam(2);
					float y = top + rec.getParam(1);
					float y2 = top + rec.getParam(3);
					Rectangle2D.Float rect = new Rectangle2D.Float(x, y, (x2 - x), (y2 - y));
					currentPath.append(rect, false);
				}
				break;

			case 4124: // merge the pending clip into the clip region
				// With no clip yet, the pending clip, possibly null, is taken as it is; otherwise
				// the two are intersected.
				if (clipRegion == null) {
					clipRegion = pendingClip;
				} else if (pendingClip != null) {
					Area area = new Area(clipRegion);
					area.intersect(new Area(pendingClip));
					clipRegion = area;
				}
				pendingClip = null;
				break;

			case 4156: // end path
				if (currentPath != null) {
					currentPath.closePath();

					// keep the ended path for a later clip and stop further
					// additions to it
					closedPath = currentPath;
					currentPath = null;

				}
				break;
			case 4155: // begin path
				// Starting a path discards any ended path not yet used for a clip.
				currentPath = new GeneralPath();
				closedPath = null;
				break;

			case 4157: // close figure
				if (currentPath != null) {
					currentPath.closePath();
				} else {
					LicenseValidator.rethrowIfDev(new RuntimeException(
							"EMR_CLOSEFIGURE record encountered with not openPath: Probably invalid EMF but developers should confirm this is not due to coding error"));
				}
				break;

			case 4163: // combine the ended path into the pending clip
				if (closedPath != null) {
					// Parameter 0 picks how the ended path combines with the pending clip: 1
					// intersect, 2 union, 3 exclusive or, 4 subtract, 5 replace; other values do
					// nothing.
					switch (rec.getParam(0)) {
					case 1: // and
						if (pendingClip == null) {
							pendingClip = new GeneralPath(closedPath);
						} else {
							Area area = new Area(pendingClip);
							area.intersect(new Area(closedPath));
							pendingClip = area;
						}
						break;
					case 2: // or
						if (pendingClip == null) {
							pendingClip = new GeneralPath(closedPath);
						} else {
							Area area = new Area(pendingClip);
							area.add(new Area(closedPath));
							pendingClip = area;
						}
						break;
					case 3: // xor
						if (pendingClip == null) {
							pendingClip = new GeneralPath(closedPath);
						} else {
							Area area = new Area(pendingClip);
							area.exclusiveOr(new Area(closedPath));
							pendingClip = area;
						}
						break;
					case 4: // diff
						if (pendingClip == null) {
							// With no pending clip, subtraction starts from the current bounds
							// rectangle, so the clip becomes everything in bounds outside the
							// path.
							pendingClip = new Rectangle2D.Float(left, top, right - left, bottom - top);
						}
						Area area = new Area(pendingClip);
						area.subtract(new Area(closedPath));
						pendingClip = area;
						break;
					case 5: // copy
						pendingClip = new GeneralPath(closedPath);
						Rectangle2D r = pendingClip.getBounds2D();

						if (!bounded) {
							bounded = true;
							// Path bounds are truncated to int when they widen the rectangle, and
							// only when no earlier clip has set bounded.
							if (r.getX() < left)
								left = (int) r.getX();
							if (r.getY() < top)
								top = (int) r.getY();
							if (r.getMaxX() > right)
								right = (int) r.getMaxX();
							if (r.getMaxY() > bottom)
								bottom = (int) r.getMaxY();
						}

						break;
					default:
						break;
					}

				}
				break;

			case 4131: // set world transform
				if (rec instanceof SetWorldTransformRecord) {
					// The record's transform object is used directly, so later in-place
					// modifications act on that object.
					this.worldTransform = ((SetWorldTransformRecord) rec).getTransform();
				} else {
					LicenseValidator.rethrowIfDev(new RuntimeException("MetaRecord not a SetWorldTransform instance"));
				}
				break;

			case 4132: // modify world transform
				if (rec instanceof ModifyWorldTransformRecord) {
					AffineTransform nextTransform = ((ModifyWorldTransformRecord) rec).getTransform();
					int mode = ((ModifyWorldTransformRecord) rec).getMode();
					// Mode 2 applies the new transform before the current one, 3 applies it after,
					// 1 resets to identity, 4 replaces the current transform.
					switch (mode) {
					case 2:
						worldTransform.concatenate(nextTransform);
						break;

					case 3:
						worldTransform.preConcatenate(nextTransform);
						break;

					case 1:
						worldTransform = new AffineTransform();
						break;

					case 4:
						worldTransform = nextTransform;
						break;

					default:
						LicenseValidator.rethrowIfDev(
								new RuntimeException("Bad ModifyTransform mode (" + mode + ") Should be either 1, 2, 3, or 4."));
						break;
					}
				} else {
					LicenseValidator.rethrowIfDev(new RuntimeException("MetaRecord not a modify world transform instance"));
				}
				break;

			default:
				break;
			}
		}
		// e.g. left 10, top 20, right 110, bottom 70 give a rectangle at 10,20 with size 100 by
		// 50.
		return new Rectangle2D.Double(left, top, right - left, bottom - top);
	}

	/**
	 * Adds n points as one closed subpath; does nothing when no path is open or n is zero or less.
	 */
	private void appendPolygon(float[] xs, float[] ys, int n) {
		if (currentPath == null || n <= 0)
			return;
		currentPath.moveTo(xs[0], ys[0]);
		for (int j = 1; j < n; ++j)
			currentPath.lineTo(xs[j], ys[j]);
		currentPath.closePath();
	}

	@Override
	public RecordList getRecords() {
		return records;
	}
}
