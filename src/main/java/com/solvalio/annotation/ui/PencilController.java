/*
 * Interactive view for a freehand ink annotation. handleDrag turns mouse press, drag and release
 * into points on the annotation's measurement path, mapping each view point through the inverse
 * transform and growing the component bounds to cover it. Undo drops the last path. movePoints and
 * scrollToShow shift every stored point. contains hit-tests by distance from the path segments.
 * After every change to the points, resetMeasurement is called on the ink annotation. A
 * DragHandler created in the constructor supplies handles that are shown only while the view is
 * highlighted.
 */
package com.solvalio.annotation.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.InkDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotations.PathCollection;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;

public class PencilController extends BaseAnnotationView implements AnnotationCapable {

	/**
	 * Threshold, in pixels, for line segment hits on the drawn paths.
	 */
	protected static final int hitTolerance = (int) (10.0 * PlatformUtils.getUiScale());

	private PdfViewerPanel viewer;
	/**
	 * This is the path being drawn; it is fetched from the annotation on press and extended by
	 * each accepted drag point.
	 */
	private PathPoints currentPath;
	/**
	 * View coordinates of the last accepted drag point. Only the drag branch sets it.
	 */
	private Point2D lastPoint;
	private DragHandler handles;
	/**
	 * Passed to resizeTo when the bounds change. Copies made by copyFor always use false.
	 */
	private boolean closed;

	public PencilController(InkAnnotation ink, Point2D pt, PdfViewerPanel settings, boolean closed) {
		super(ink, pt, settings);
		viewer = settings;
		handles = new DragHandler(this, settings);
		handles.attachListeners();
		handles.addHandles();
		handles.addEdgeHandles();
		this.closed = closed;
	}

	@Override
	public void updateLayout() {
		super.updateLayout();
	}

	@Override
	public Dimension getDefaultSize() {
		return new Dimension(-1, -1);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Child components are painted explicitly after the superclass paint, so they appear on
		// top of the stroke.
		paintChildren(g);
	}

	@Override
	public boolean handleDrag(int action, Point2D start, Point2D prev, Point2D current) {
		if (action == ACTION_PRESS) {

			// The bounds collapse to 0×0 at the press point. The scale is a percentage divided by
			// 100, so 150 becomes 1.5.
			setBoundsWithScale((int) start.getX(), (int) start.getY(), 0, 0, viewer.getScale() / 100.0);

			Point2D p2 = getInverseTransform().transform(start, null);
			InkAnnotation ink = (InkAnnotation) annotation;
			// Smoothing is turned off before the new stroke's points are added.
			ink.setSmoothing(false);
			currentPath = ink.getMeasurementPoints();
			currentPath.addPoint(p2.getX(), p2.getY());
			ink.resetMeasurement();
		} else if (action == ACTION_DRAG) {
			// A repeated point reports the gesture as ignored.
			if (current.equals(prev)) return false;

			// skip points too close to the previous one once the path has a few points
			if (currentPath.size() > 3 && lastPoint.distance(current) < 4)
				return false;

			// The distance filter measures from the last accepted point. Moves of 2 pixels are
			// skipped until the pointer is at least 4 pixels from that point.
			lastPoint = current;

			// The bounds grow to the union of the old bounds and the point. The +1 keeps the
			// point's pixel inside: x=100 with width 0 and a point at 120 gives width
			// 120−100+1=21.
			int xx = (int) Math.min(getBounds().x, current.getX());
			int yy = (int) Math.min(getBounds().y, current.getY());
			setBoundsWithScale(	xx,
												yy,
												(int) Math.max(getBounds().x + getBounds().width, current.getX()) - xx + 1,
												(int) Math.max(getBounds().y + getBounds().height, current.getY()) - yy + 1,
												viewer.getScale() / 100.0);

			Point2D p2 = getInverseTransform().transform(current, null);
			currentPath.addPoint(p2.getX(), p2.getY());
			((InkAnnotation) annotation).resetMeasurement();
		} else if (action == ACTION_RELEASE) {
			// Release grows the bounds the same way, fetches the path again and always adds the
			// final point, with no distance filter.
			int xx = (int) Math.min(getBounds().x, current.getX());
			int yy = (int) Math.min(getBounds().y, current.getY());
			setBoundsWithScale(	xx,
												yy,
												(int) Math.max(getBounds().x + getBounds().width, current.getX()) - xx + 1,
												(int) Math.max(getBounds().y + getBounds().height, current.getY()) - yy + 1,
												viewer.getScale() / 100.0);

			Point2D p2 = getInverseTransform().transform(current, null);
			InkAnnotation ink = (InkAnnotation) annotation;
			currentPath = ink.getMeasurementPoints();
			currentPath.addPoint(p2.getX(), p2.getY());
			ink.resetMeasurement();
		} else if (action == ACTION_UNDO) {
			InkAnnotation ink = (InkAnnotation) annotation;
			// With no paths, undo only resets the measurement.
			if (ink.getMeasurementPaths().size() > 0) {
				ink.getMeasurementPaths().removePath(ink.getMeasurementPaths().size() - 1);
			}
			ink.resetMeasurement();
		}

		return true;
	}

	@Override
	public int getType() {
		// The type follows the current InkDefaults mode rather than a fixed value.
		return InkDefaults.getMode();
	}

	@Override
	public void movePoints(int dx, int dy) {
		// clampOffset may shrink the offset. The component moves by the clamped amount, and
		// deltaTransform converts that amount to annotation units, ignoring translation.
		int[] dd = clampOffset(dx, dy);
		dx = dd[0];
		dy = dd[1];
		translate(dx, dy);
		Point2D delta = new Point2D.Double(dx, dy);
		getInverseTransform().deltaTransform(delta, delta);

		InkAnnotation ink = (InkAnnotation) annotation;
		PathCollection ink0 = ink.getMeasurementPaths();
		// The same annotation-space offset is added to every point of every path.
		for (int a = 0; a < ink0.size(); a++) {
			PathPoints path = ink0.getPath(a);
			for (int a1 = 0; a1 < path.size(); a1++) {
				Point2D p = path.getPoint(a1);
				p.setLocation(p.getX() + delta.getX(), p.getY() + delta.getY());
			}
		}
		ink.resetMeasurement();
		refreshAppearance();
	}

	@Override
	public void scrollToShow(ZoomableComponent zc) {
		// The offset is the negated component position in annotation units, plus 1 on each axis.
		Point2D delta = new Point2D.Double(-zc.getX(), -zc.getY());
		getInverseTransform().deltaTransform(delta, delta);
		delta.setLocation(delta.getX() + 1, delta.getY() + 1);

		AffineTransform at = zc.getRotatedTransform();
		// An identity rotation becomes null, so the per-point transform is skipped.
		if (at.isIdentity())
			at = null;

		InkAnnotation ink = (InkAnnotation) annotation;
		PathCollection ink0 = ink.getMeasurementPaths();
		for (int a = 0; a < ink0.size(); a++) {
			PathPoints path = ink0.getPath(a);
			for (int a1 = 0; a1 < path.size(); a1++) {
				Point2D p = path.getPoint(a1);
				p.setLocation(p.getX() + delta.getX(), p.getY() + delta.getY());
				if (at != null) {
					at.transform(p, p);
				}
			}
		}
		ink.resetMeasurement();
	}

	@Override
	public int open(Window owner, boolean bModal, boolean bShowProperties) {
		AnnotationStyleDialog asd = new AnnotationStyleDialog();

		PdfPage pf = (PdfPage) getPage();
		// Page index 0 is used when the view has no page.
		int pi = 0;
		if (pf != null) {
			pi = pf.getPageIndex();
		}

		// In properties mode the title is just "Properties". Otherwise it is "Pencil - " plus the
		// annotation-properties label.
		return asd.showForAnnotation(owner, viewer, pi, bModal, (AbstractLineAnnotation) annotation, bShowProperties,
				bShowProperties ? NoteLabels.translator.getString("Properties") : Messages.Localizer.getString("Pencil") + " - " + NoteLabels.translator.getString("AnnotationProperties"));
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer nv, PageView np) {
		// The copy is built for the related annotation at the origin, with the new viewer's scale.
		// If there is no related annotation, null is returned.
		PdfAnnotation ink1 = getAnnotation().getRelated();
		if (ink1 != null) {
			PencilController pencilCtrlr = new PencilController((InkAnnotation) ink1, new Point2D.Double(0, 0), nv, false);
			pencilCtrlr.setScale(nv.getScale() / 100.0);
			return pencilCtrlr;
		} else {
			return null;
		}
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		super.setHighlighted(highlighted);
		// Handle visibility always follows the highlight state.
		handles.setHandlesVisible(highlighted);
	}

	@Override
	public void setAnnotationBounds(Rectangle2D r) {
		((InkAnnotation) annotation).resizeTo(r, closed);
	}

	@Override
	public boolean contains(int x, int y) {
		// Coordinates are component-local, so any point outside the width or height misses.
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height)
			return false;

		// The local point is moved to parent coordinates, mapped through the parent's inverse
		// transform and offset by the display page position, matching the space of the path
		// points.
		Point2D.Double point = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		((ZoomableComponent) getParent()).getInverseTransform().transform(point, point);
		point.x += ((PageView) getParent()).getDisplayPage().getDisplayX();
		point.y += ((PageView) getParent()).getDisplayPage().getDisplayY();
		// While highlighted, a point on any child component also counts as a hit.
		return isNearPath(point) || (isHighlighted() && isInsideChild(x, y));
	}

	private boolean isInsideChild(int x, int y) {
		Component[] children = getComponents();
		for (int a = 0; a < children.length; a++) {
			if (children[a].getBounds().contains(x, y))
				return true;
		}
		return false;
	}

	private boolean isNearPath(Point2D.Double point) {
		InkAnnotation ink = (InkAnnotation) annotation;
		PathCollection ink0 = ink.getMeasurementPaths();
		for (int a = 0; a < ink0.size(); a++) {
			PathPoints path = ink0.getPath(a);
			// Only segments between consecutive points are tested, so a single-point path never
			// hits.
			for (int a1 = 0; a1 < path.size() - 1; a1++) {
				Point2D p1 = path.getPoint(a1);
				Point2D p2 = path.getPoint(a1 + 1);
				// The threshold is hitTolerance plus half the opacity, so a tolerance of 10 with
				// opacity 1.0 gives 10.5.
				if (Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), point.x, point.y) < hitTolerance + ((AbstractLineAnnotation) annotation).getOpacity() / 2.0) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void updateOffsets() {
		super.updateOffsets();
		updateLayout();
	}

	@Override
	public void refresh() {
		((InkAnnotation) annotation).resetMeasurement();
		annotation.updateShape();
		updateOffsets();
		updateLayout();
		repaint();
	}
}
