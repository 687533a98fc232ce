/*
 * A base view for polygon and polyline annotations drawn point by point. handleDrag builds the
 * vertex list from the creation actions start, drag, click and finish; movePoints and scrollToShow
 * shift every vertex; hitTest checks how close a point lies to any segment. Subclasses rebuild the
 * shape and control the dimension display. The constructor creates a DragHandler and one
 * control-point handle per vertex, skipping the last vertex unless the view is a
 * PolylineAnnotationWidget. On highlight, a measurement sink stored on the viewport is given the
 * perimeter or area.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.tool.MeasureResultSink;
import com.solvalio.pdf.action.PathIcon;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public abstract class ShapeAnnotation extends BaseAnnotationView implements AnnotationCapable {

	protected PdfViewerPanel viewport;
	private DragHandler handleManager;
	/**
	 * The count includes the duplicate vertex added at start, so finishing needs at least one
	 * committed click after the first press.
	 */
	private final static int MIN_POINTS = 3;

	public ShapeAnnotation(AbstractLineAnnotation annot, Point2D scale, PdfViewerPanel vport) {
		super(annot, scale, vport);

		viewport = vport;

		handleManager = new DragHandler(this, vport);
		handleManager.attachListeners();
		handleManager.addHandles();

		initHandles();
	}

	abstract public void refreshShape();

	abstract public boolean isShowingDimensions();

	abstract public void setDimensionsVisible(boolean bv);

	@Override
	public void refresh() {
		refreshShape();
		annotation.recomputeAppearance();
		updateOffsets();
		updateLayout();
		repaint();
	}

	public PathPoints getPoints() {
		return ((WrappedTextAnnotation) annotation).getVertices();
	}

	@Override
	public void paint(Graphics g) {
		// Handles re-read their positions before each paint, so they follow vertices moved since
		// the last layout.
		for (int ii = 0; ii < getComponentCount(); ii++) {
			if (getComponent(ii) instanceof ResizeHandle2) {
				ResizeHandle2 h = (ResizeHandle2) getComponent(ii);
				h.refreshLocation();
			}
		}

		Stroke old = ((Graphics2D) g).getStroke();
		super.paint(g);
		((Graphics2D) g).setStroke(old);
		paintChildren(g);
	}

	@Override
	public boolean handleDrag(int action, Point2D origin, Point2D start, Point2D end) {
		PathPoints points = getPoints();

		if (action == 3) { // finish
			if (points.size() < MIN_POINTS)
				return false;

			// start and end very close together: drop the last point
			if (start != null && end != null && start.distance(end) < 5) {
				((WrappedTextAnnotation) annotation).getVertices().removePoint(
						((WrappedTextAnnotation) annotation).getVertices().size() - 1);
			}

			// close the shape by repeating the first point, except for polylines
			if (!(annotation instanceof PolyLineAnnotation)) {
				Point2D p = points.getPoint(0);
				points.addPoint(p.getX(), p.getY());
			}

			if (isShowingDimensions()) {
				setDimensionsVisible(true);
				((WrappedTextAnnotation) annotation).updateContents();
			}
		} else if (action == 0) { // start
			// Bounds start as a zero-size box at the press point. The press point in annotation
			// space is added twice: the first copy stays fixed and the second is the live vertex
			// that drag and click move.
			setBoundsWithScale((int) origin.getX(), (int) origin.getY(), 0, 0, viewport.getScale() / 100.0);
			
			Point2D p = getInverseTransform().transform(origin, null);
			getPoints().addPoint(p.getX(), p.getY());
			getPoints().addPoint(p.getX(), p.getY());
			
			if (isShowingDimensions()) {
				MeasureResultSink ds = getDimensionController();
				if (ds != null)
					ds.startMeasure((AbstractLineAnnotation )annotation);
			}
			
			refreshShape();

		} else if (action == 1) { // drag
			// A drag that has not moved is rejected.
			if (end.equals(start)) {
				return false;
			}
			
			Point2D p = getInverseTransform().transform(end, null);
			
			// Only the live last vertex follows the pointer; committed vertices stay untouched.
			Point2D last = getPoints().getPoint(getPoints().size() - 1);
			last.setLocation(p);

			refreshShape();

			updateOffsets();
			
			annotation.invalidateAppearance();
			
		} else if (action == 2) { // click
			Point2D p = getInverseTransform().transform(end, null);
			
			// A click fixes the live vertex at p and appends a new live one there. If p equals the
			// last committed vertex, nothing is appended, so repeated clicks on one spot add no
			// duplicates.
			if (!p.equals(points.getPoint(points.size() - 2))) {
				Point2D last = points.getPoint(points.size() - 1);
				last.setLocation(p);

				points.addPoint(p.getX(), p.getY());
			}
			
			refreshShape();
			
		}

		return true;
	}

	@Override
	public void setHighlighted(boolean v) {
		if (v) {
			// With an active sink, highlighting resets it, gives it Perimeter for polylines or
			// Area for polygons with the value from getRatio, and hides the on-shape dimensions.
			MeasureResultSink ds = getDimensionController();
			if (ds != null && ds.isActive()) {
				ds.reset();
				if (isShowingDimensions()) {
					if (annotation instanceof PolyLineAnnotation) {
						ds.setType("Perimeter"); //$NON-NLS-1$
						ds.setValue(((PolyLineAnnotation) annotation).getRatio());
					} else if (annotation instanceof PolygonAnnotation) {
						ds.setType("Area"); //$NON-NLS-1$
						ds.setValue(((PolygonAnnotation) annotation).getRatio());
					}
					setDimensionsVisible(false);
				}
			}
		}
		
		handleManager.setHandlesVisible(v);
		
		super.setHighlighted(v);
	}

	protected MeasureResultSink getDimensionController() {
		// The sink is looked up on the viewport each time, so the result is null while that
		// property is not set.
		return (MeasureResultSink) viewport.getClientProperty("DimensionController"); //$NON-NLS-1$
	}

	@Override
	public void movePoints(int dx, int dy) {
		// The offset is clamped first so the component and the vertices move by the same amount;
		// the screen offset is then converted to annotation units before it is added to each
		// vertex.
		int off[] = clampOffset(dx, dy);
		dx = off[0];
		dy = off[1];
		
		translate(dx, dy);

		Point2D delta = new Point2D.Double(dx, dy);
		getInverseTransform().deltaTransform(delta, delta);

		PathPoints points = getPoints();
		for (int ii = 0; ii < points.size(); ii++) {
			Point2D p = points.getPoint(ii);
			p.setLocation(p.getX() + delta.getX(), p.getY() + delta.getY());
		}

		refreshShape();
	}

	@Override
	public void scrollToShow(ZoomableComponent comp) {
		// Vertices are shifted by minus the target component's position, in annotation units, and
		// then mapped through its rotated transform unless that transform is the identity.
		Point2D delta = new Point2D.Double(-comp.getX(), -comp.getY());
		getInverseTransform().deltaTransform(delta, delta);

		AffineTransform transform = comp.getRotatedTransform();
		
		if (transform.isIdentity())
			transform = null;
		
		PathPoints points = getPoints();
		for (int ii = 0; ii < points.size(); ii++) {
			Point2D p = points.getPoint(ii);
			p.setLocation(p.getX() + delta.getX(), p.getY() + delta.getY());
			
			if (transform != null) 
				transform.transform(p, p);
		}

		refreshShape();
		// the appearance painted on the overlay was made before the annotation had a document;
		// the page makes it again once the annotation is on it
		annotation.invalidateAppearance();
	}

	protected boolean hitTest(Point2D.Double ptDoc) {

		PathPoints points = getPoints();
		for (int ii = 0; ii < points.size() - 1; ii++) {
			Point2D p1 = points.getPoint(ii);
			Point2D p2 = points.getPoint(ii + 1);
			
			// The tolerance is the handle size (the large size when flag R is set) plus half the
			// stroke width; with a handle size of 4 and a stroke width of 2 it is 5. A shape with
			// fewer than two vertices never hits.
			if (Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), ptDoc.x, ptDoc.y) < (ClientProperties
					.isFlagR(viewport) ? ResizeHandle2.HANDLE_SIZE_LARGE : ResizeHandle2.HANDLE_SIZE)
					+ ((AbstractLineAnnotation) annotation).getStrokeWidth() / 2.0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		// mark the start point with an icon
		if (ClientProperties.isFlagDB(getDocumentModel())
				&& !StringUtil.isEmpty((Object) annotation.getIconName())) {

			Point2D ptStart = getPoints().getPoint(0);
			Point2D.Double ptStartAnnot = new Point2D.Double(ptStart.getX() - annotation.getBounds().getX(),
					ptStart.getY() - annotation.getBounds().getY());
			getTransform().transform(ptStartAnnot, ptStartAnnot);
			
			// The icon is kept inside the component with a 2-pixel margin on the right and bottom;
			// only those two sides are clamped.
			int max_x = getWidth() - 2 - PathIcon.regularPaint.getIconWidth();
			int max_y = getHeight() - 2 - PathIcon.regularPaint.getIconHeight();
			
			if (ptStartAnnot.x > max_x)
				ptStartAnnot.setLocation(max_x, ptStartAnnot.y);
			if (ptStartAnnot.y > max_y)
				ptStartAnnot.setLocation(ptStartAnnot.x, max_y);
			

			PathIcon.regularPaint.paintIcon(this, g, (int) ptStartAnnot.x, (int) ptStartAnnot.y);
		}
	}

	private void initHandles() {
		int count = getPoints().size();
		// Closed shapes end with a copy of the first vertex, which gets no handle of its own.
		if (!(this instanceof PolylineAnnotationWidget))
			--count;

		final Vector<ResizeHandle2> handles = new Vector<ResizeHandle2>();
		for (int ii = 0; ii < count; ii++) {
			handles.add(handleManager.addCursorHandle(new ControlPointHandle((WrappedTextAnnotation) annotation, ii, this),
					createMoveCursor()));
		}

		// On a windowScale change, the listener gives each handle a new move cursor. It is only
		// stored in handleScaleListener here, so it acts wherever that field is registered.
		handleScaleListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("windowScale")) { //$NON-NLS-1$

					for (ResizeHandle2 h : handles) {
						h.setCursor(createMoveCursor());
					}

				}
			}
		};
	}

	@Override
	public void updateOffsets() {
		super.updateOffsets();

		updateLayout();
	}

	@Override
	public void setAnnotationBounds(Rectangle2D r) {
		((WrappedTextAnnotation) annotation).resize(r, true);
	}

	protected boolean isPointOverChild(int x, int y) {
		Component[] comps = getComponents();
		for (int ii = 0; ii < comps.length; ii++) {
			if (comps[ii].getBounds().contains(x, y)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int getBorderWidth() {
		// 15 when the viewport has flag R, otherwise 3, which also applies when there is no
		// viewport.
		return (viewport != null && ClientProperties.isFlagR(viewport)) ? 15 : 3;
	}

}
