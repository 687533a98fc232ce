/*
 * A mouse handler on one handle of a line-style annotation. The mode given at construction decides
 * what it changes: the start point, the end point, or the leader length (MODE_ROTATE).
 * mousePressed records the press point and the annotation's start point, end point and leader
 * length. mouseDragged rewrites the annotation from the pointer offset, with shift snapping to
 * 45-degree directions, and then refreshes the widget. mouseReleased compares the annotation with
 * the recorded values and, on a change, fires a document event and records an undo edit on a
 * NotesViewer. Drag and release read fields that only mousePressed sets.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.PageRectEdit;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class ResizeMouseHandler extends ResizeHandle {

	public final static int MODE_RESIZE_START = 1;
	public final static int MODE_RESIZE_END = 2;
	public final static int MODE_ROTATE = 3;

	/**
	 * Also returned as the anchor by getAnchor.
	 */
	private int mode;

	public ResizeMouseHandler(AbstractWidget pageView, Cursor cursor, PdfViewerPanel viewer, int mode) {
		super(pageView, cursor, viewer);
		this.mode = mode;
	}

	/**
	 * Screen point of the previous drag event; only MODE_ROTATE uses it.
	 */
	private Point lastPoint;
	private Point2D.Double startPoint;
	/**
	 * Holds the annotation's end coordinates at press time, not a size.
	 */
	private Point2D.Double startSize;
	/**
	 * Leader length at press time, compared on release.
	 */
	private double startValue;

	@Override
	public void mouseReleased(MouseEvent e) {
		// Popup triggers are forwarded before the isActive check, so they pass on even when the
		// handle is inactive.
		if (e.isPopupTrigger())
			forwardEvent(e);

		if (!isActive())
			return;

		if (SwingUtilities.isLeftMouseButton(e)) {
			dragging = false;

			TextContentAnnotation tca = (TextContentAnnotation) pageView.getAnnotation();

			PageRectEdit rectEdit = null;

			// In MODE_ROTATE only a changed leader length counts; in the resize modes a change to
			// either endpoint does. No document event is fired if the widget has no page.
			if (mode == MODE_ROTATE) {
				if (startValue != tca.getLeaderLength()) {
					rectEdit = new PageRectEdit(tca, startValue, viewer);

					PdfPage pg = (PdfPage) pageView.getPage();
					if (pg != null) {

						viewer.documentChanged(new DocumentEvent(null, 12, pg
								.getPageIndex(), pageView.getAnnotation()));
					}
				}
			} else if (!(startPoint.equals(new Point2D.Double(tca.getStartX(), tca.getStartY())) &&
					startSize.equals(new Point2D.Double(tca.getEndX(), tca.getEndY())))) {

				// The old endpoints are packed into a Rectangle2D for the undo edit, with the end
				// point in the width and height slots.
				rectEdit = new PageRectEdit(tca, new Rectangle2D.Double(startPoint.getX(), startPoint.getY(), startSize
						.getX(), startSize.getY()), viewer);

				PdfPage pg = (PdfPage) pageView.getPage();
				if (pg != null) {

					viewer.documentChanged(new DocumentEvent(null, 12, pg.getPageIndex(),
							pageView.getAnnotation()));
				}
			}

			// Only a NotesViewer gets an undo entry; other viewers receive just the document
			// event.
			if (viewer instanceof NotesViewer && rectEdit != null) {
				((NotesViewer) viewer).getUndoManager().record(rectEdit);
			}

		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			forwardEvent(e);

		if (!isActive())
			return;

		if (SwingUtilities.isLeftMouseButton(e)) {
			dragging = true;
			// The press point is kept in screen coordinates. Later events are converted the same
			// way using the handle's current screen location, so the offset stays correct even
			// when the handle moves during the drag.
			Point parentOrigin = getLocationOnScreen();
			dragOrigin = new Point(e.getPoint());
			dragOrigin.translate(parentOrigin.x, parentOrigin.y);
			lastPoint = new Point(dragOrigin);

			TextContentAnnotation tca = (TextContentAnnotation) pageView.getAnnotation();

			startPoint = new Point2D.Double(tca.getStartX(), tca.getStartY());
			startSize = new Point2D.Double(tca.getEndX(), tca.getEndY());
			startValue = tca.getLeaderLength();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!isActive())
			return;

		if (dragging) {

			TextContentAnnotation tca = (TextContentAnnotation) pageView.getAnnotation();

			switch (mode) {
			case MODE_RESIZE_START:

				// The offset is measured from the press, not from the last event, so each drag
				// event sets the point from its recorded start instead of adding up steps.
				Point2D delta = getDragDeltaFromPress(e);
				if (e.isShiftDown()) {
					double angle = computeAngle(startSize.x, startSize.y, startPoint.x + delta.getX(), startPoint.y
							+ delta.getY());
					double distance = Point2D.distance(startSize.x, startSize.y, startPoint.x + delta.getX(),
							startPoint.y + delta.getY());
					// distance / sqrt(2) is the per-axis offset that puts the point at that
					// distance along a diagonal; a distance of 10 gives about 7.07 on each axis.
					distance = Math.sqrt(Math.pow(distance, 2) / 2);

					// Shift picks a 45-degree sector, pi/8 either side, from the angle between the
					// fixed end and the moved point. Near 0 or pi the point keeps the fixed end's
					// y; near pi/2 or 3pi/2 it keeps its x; the four diagonals place it at the
					// per-axis distance. For example, an angle of 0.3 is below pi/8 (about 0.39),
					// so the move is horizontal.
					if (angle > 2 * Math.PI - Math.PI / 8 || angle <= Math.PI / 8 || angle > Math.PI - Math.PI
							/ 8 && angle <= Math.PI + Math.PI / 8) {
						tca.setStartX(startPoint.x + delta.getX());
						tca.setStartY(startSize.y);
					} else if (angle > Math.PI / 8 && angle <= Math.PI / 4 + Math.PI / 8) {
						tca.setStartX(startSize.x + distance);
						tca.setStartY(startSize.y + distance);
					} else if (angle > Math.PI / 4 + Math.PI / 8 && angle <= Math.PI / 2 + Math.PI / 8
							|| angle > 3 * Math.PI / 2 - Math.PI / 8 && angle <= 3 * Math.PI / 2 + Math.PI / 8) {
						tca.setStartX(startSize.x);
						tca.setStartY(startPoint.y + delta.getY());
					} else if (angle > Math.PI / 2 + Math.PI / 8 && angle <= Math.PI - Math.PI / 8) {
						tca.setStartX(startSize.x - distance);
						tca.setStartY(startSize.y + distance);
					} else if (angle > Math.PI + Math.PI / 8 && angle <= 3 * Math.PI / 2 - Math.PI / 8) {
						tca.setStartX(startSize.x - distance);
						tca.setStartY(startSize.y - distance);
					} else if (angle > 3 * Math.PI / 2 + Math.PI / 8 && angle <= 2 * Math.PI - Math.PI / 8) {
						tca.setStartX(startSize.x + distance);
						tca.setStartY(startSize.y - distance);
					}

				} else {
					tca.setStartX(startPoint.x + delta.getX());
					tca.setStartY(startPoint.y + delta.getY());
				}

				// The cast requires pageView to be a LineAnnotationWidget whenever the annotation
				// has an end arrow.
				if (tca.hasEndArrow())
					((LineAnnotationWidget) pageView).updateDimensionLabel();

				break;
			case MODE_RESIZE_END:

				delta = getDragDeltaFromPress(e);
				if (e.isShiftDown()) {
					double angle = computeAngle(startPoint.x, startPoint.y, startSize.x + delta.getX(), startSize.y
							+ delta.getY());
					double distance = Point2D.distance(startPoint.x, startPoint.y, startSize.x + delta.getX(),
							startSize.y + delta.getY());
					distance = Math.sqrt(Math.pow(distance, 2) / 2);

					if (angle > 2 * Math.PI - Math.PI / 8 || angle <= Math.PI / 8 || angle > Math.PI - Math.PI
							/ 8 && angle <= Math.PI + Math.PI / 8) {
						tca.setEndX(startSize.x + delta.getX());
						tca.setEndY(startPoint.y);
					} else if (angle > Math.PI / 8 && angle <= Math.PI / 4 + Math.PI / 8) {
						tca.setEndX(startPoint.x + distance);
						tca.setEndY(startPoint.y + distance);
					} else if (angle > Math.PI / 4 + Math.PI / 8 && angle <= Math.PI / 2 + Math.PI / 8
							|| angle > 3 * Math.PI / 2 - Math.PI / 8 && angle <= 3 * Math.PI / 2 + Math.PI / 8) {
						tca.setEndX(startPoint.x);
						tca.setEndY(startSize.y + delta.getY());
					} else if (angle > Math.PI / 2 + Math.PI / 8 && angle <= Math.PI - Math.PI / 8) {
						tca.setEndX(startPoint.x - distance);
						tca.setEndY(startPoint.y + distance);
					} else if (angle > Math.PI + Math.PI / 8 && angle <= 3 * Math.PI / 2 - Math.PI / 8) {
						tca.setEndX(startPoint.x - distance);
						tca.setEndY(startPoint.y - distance);
					} else if (angle > 3 * Math.PI / 2 + Math.PI / 8 && angle <= 2 * Math.PI - Math.PI / 8) {
						tca.setEndX(startPoint.x + distance);
						tca.setEndY(startPoint.y - distance);
					}

				} else {
					tca.setEndX(startSize.x + delta.getX());
					tca.setEndY(startSize.y + delta.getY());
				}

				if (tca.hasEndArrow())
					((LineAnnotationWidget) pageView).updateDimensionLabel();

				break;
			case MODE_ROTATE:

				// This mode works step by step: it uses the offset since the previous event and
				// moves lastPoint forward afterwards, so each event adds only its own movement.
				delta = getDragDeltaFromLast(e);
				Line2D.Double line = new Line2D.Double(tca.getDrawStartX(), tca.getDrawStartY(), tca.getDrawEndX(), tca
						.getDrawEndY());

				Point2D.Double pt = new Point2D.Double(tca.getDrawStartX() + delta.getX(), tca.getDrawStartY()
						+ delta.getY());

				// Perpendicular distance from the drawn line to the moved start point. relativeCCW
				// returns -1, 0 or 1 to give it a sign, so a 4-unit move to one side adds 4 and to
				// the other side subtracts 4; a point on the line adds 0.
				double dist = line.ptLineDist(pt);

				double rel = line.relativeCCW(pt);

				dist *= rel;

				tca.setLeaderLength(tca.getLeaderLength() + dist);

				lastPoint.x = getLocationOnScreen().x + e.getX();
				lastPoint.y = getLocationOnScreen().y + e.getY();

				break;
			}

			((LineAnnotationWidget) pageView).refreshAll();
			pageView.setRotation(pageView.getRotation());
		}
	}

	/**
	 * deltaTransform ignores translation, so only the inverse transform's scale and rotation
	 * convert the screen offset; if that transform only halves, a 10-pixel move becomes 5 units.
	 */
	private Point2D getDragDeltaFromLast(MouseEvent e) {
		int dx = e.getX() + getLocationOnScreen().x - lastPoint.x;
		int dy = e.getY() + getLocationOnScreen().y - lastPoint.y;

		Point point = new Point(dx, dy);
		return pageView.getInverseTransform().deltaTransform(point, null);
	}

	private Point2D getDragDeltaFromPress(MouseEvent e) {
		Point p = e.getPoint();
		p.translate(getLocationOnScreen().x, getLocationOnScreen().y);

		int dx = p.x - dragOrigin.x;
		int dy = p.y - dragOrigin.y;

		Point delta = new Point(dx, dy);
		return pageView.getInverseTransform().deltaTransform(delta, null);
	}

	/**
	 * Returns the direction from the first point to the second in [0, 2pi), using y as given.
	 * Axis-aligned cases are handled separately to avoid dividing by zero, and coincident points
	 * give 0. For example, dX = -1 and dY = 1 give atan(-1) + pi = 3pi/4.
	 */
	private double computeAngle(double x1, double y1, double x2, double y2) {
		double dX = x2 - x1;
		double dY = y2 - y1;
		double angle = 0.0d;

		if (dX == 0) {
			if (dY == 0) {
				angle = 0.0d;
			} else if (dY > 0) {
				angle = Math.PI / 2;
			} else {
				angle = 3 * Math.PI / 2;
			}
		} else if (dY == 0) {
			if (dX > 0) {
				angle = 0.0d;
			} else {
				angle = Math.PI;
			}
		} else {
			if (dX < 0) {
				angle = Math.atan(dY / dX) + Math.PI;
			} else if (dY < 0) {
				angle = Math.atan(dY / dX) + 2 * Math.PI;
			} else {
				angle = Math.atan(dY / dX);
			}
		}

		return angle;
	}

	@Override
	protected void updateLocation() {
		// The handle keeps its position while a custom cursor is set.
		if (getCursor().getType() != Cursor.CUSTOM_CURSOR)
			super.updateLocation();
	}

	@Override
	protected int getAnchor() {
		return mode;
	}
}
