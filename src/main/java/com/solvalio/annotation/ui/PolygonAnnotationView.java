/*
 * A polygon annotation view that also serves area-measurement polygons, where the annotation
 * reports isDimension. That flag selects the defaults, type, dialog title and hit test used. For
 * hit testing, component coordinates are mapped back to page coordinates. Measured polygons are
 * then tested against their own vertices, other polygons through hitTest. setDimensionsVisible
 * feeds the length of the last segment and the scaled area to an active measurement controller.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.PolygonDefaults;
import com.solvalio.n.defaults.ShapeDefaults;
import com.solvalio.annotation.tool.MeasureResultSink;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolygonAnnotation;
import com.solvalio.viewer.PdfViewerPanel;

public class PolygonAnnotationView extends ShapeAnnotation {

	private boolean filledPreference;

	public PolygonAnnotationView(PolygonAnnotation annotation, Point2D pdfPoint, PdfViewerPanel pvp) {
		super(annotation, pdfPoint, pvp);
		// Only dimension polygons take their starting preference from PolygonDefaults.
		// setFilledPreference writes back to those shared defaults, so later views start from the
		// new value.
		filledPreference = isShowingDimensions() ? PolygonDefaults.isVisible() : false;
	}

	@Override
	public void refreshShape() {
		((PolygonAnnotation) annotation).refreshBounds();
	}

	@Override
	public boolean isShowingDimensions() {
		return ((PolygonAnnotation) annotation).isDimension();
	}

	public boolean isFilledPreference() {
		return filledPreference;
	}

	public void setFilledPreference(boolean b) {
		filledPreference = b;
		PolygonDefaults.setVisible(filledPreference);		
	}
	
	@Override
	public int getType() {
		return isShowingDimensions() ? PolygonDefaults.getMode() : ShapeDefaults.getMode();
	}

	@Override
	public Dimension getDefaultSize() {
		return isShowingDimensions() ? PolygonDefaults.getSize() : ShapeDefaults.getSize();
	}

	@Override
	public boolean contains(int x, int y) {
		// Points outside the component's rectangle are rejected before any transform is done.
		if(x >= 0 && y >= 0 && x < getBounds().width && y < getBounds().height) {
			// The local point is shifted by the component origin into parent coordinates,
			// un-zoomed by the inverse transform, then offset by the shown page's display origin.
			// This requires the parent to be both a ZoomableComponent and a PageView.
			Point2D.Double pt = new Point2D.Double(x + getBounds().x, y + getBounds().y);
			((ZoomableComponent) getParent()).getInverseTransform().transform(pt, pt);
	
			pt.x += ((PageView) getParent()).getShownPage().getDisplayX();
			pt.y += ((PageView) getParent()).getShownPage().getDisplayY();
			
			// Points over child components also count as hits in both branches.
			if(((PolygonAnnotation) annotation).getMeasure() != null) {
				return (isPointInPolygon(pt) || (getComponentCount() > 0 && isPointOverChild(x, y)));
			} else {
				return (hitTest(pt) || (getComponentCount() > 0 && isPointOverChild(x,  y)));
			}
		} else {
			return false;
		}
	}
	
	@Override
	public int open(Window owner, boolean editable, boolean behavioralMode) {		
		String title = Messages.Localizer.getString("Polygon") + " - " + NoteLabels.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		if (((PolygonAnnotation) annotation).isDimension()) {
			title = Messages.Localizer.getString("Area") + " - " + NoteLabels.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		ShapePropertiesDialog dialog = new ShapePropertiesDialog();

		PdfPage page = (PdfPage) getPage();
		int i = 0;
		if (page != null) {
			i = page.getPageIndex();
		}

		// In behavioral mode the generic "Properties" title replaces the Polygon or Area title.
		return dialog.editAnnotation(owner, viewport, i, editable, ((AbstractLineAnnotation) annotation), behavioralMode, 
				behavioralMode? NoteLabels.translator.getString("Properties") :title);
	}
	
	/**
	 * A point within 5 units of an edge counts as a hit. Otherwise a ray is cast toward +x and the
	 * signed crossings are summed. Every edge between consecutive stored vertices is tested,
	 * including the edge from the last vertex back to the first.
	 */
	private boolean isPointInPolygon(Point2D.Double pt) {
		// n sums signed ray crossings. It may end negative, and only its parity is used.
		int n = 0;
		PathPoints pathPoints = ((PolygonAnnotation) annotation).getVertices();
		for (int i = 0; i < pathPoints.size(); i++) {
			Point2D pt1 = pathPoints.getPoint(i);
			// The modulo closes the polygon. With 4 vertices, i = 3 pairs vertex 3 with vertex 0.
			Point2D pt2 = pathPoints.getPoint((i + 1) % pathPoints.size());
			
			if (Line2D.ptSegDist(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(), pt.x, pt.y) < 5) {
				return true;
			}
			
			// The far end of the ray is pt.x + Integer.MAX_VALUE, so the ray reaches past any edge
			// to the right of the point.
			if (Line2D.linesIntersect(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(), pt.x, pt.y, pt.x + Integer.MAX_VALUE, pt.y)){
				int dir = Line2D.relativeCCW(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY() , pt.x, pt.y);
				// An upward edge is not counted when the ray hits its end vertex, and a downward
				// edge when the ray hits its start vertex. This way a ray passing exactly through
				// a vertex shared by two edges is not counted twice.
				if (dir > 0 && pt.y != pt2.getY()){
					n += dir;
				} else if (dir < 0 && pt.y != pt1.getY()){
					n += dir;
				}
			}
		}
		
		// The bit test reads odd for negative sums too. For example, n = -1 or 1 means inside, and
		// n = 0 or 2 means outside.
		if ((n & 0x01) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setDimensionsVisible(boolean visible) { 
		MeasureResultSink dimensionCtrl = getDimensionController();
		// Nothing is reported unless a measurement controller exists and is active.
		if (dimensionCtrl == null || !dimensionCtrl.isActive()) {
			return;
		}
		
		PolygonAnnotation polygonAnnot = (PolygonAnnotation) annotation;
		PathPoints pathPoints = getPoints();
		
		if (visible) {
	    	// The last two path points form the segment being measured, so at least two points are
	    	// required here.
	    	Point2D pt = pathPoints.getPoint(pathPoints.size() - 2);
	    	Point2D pt1 = pathPoints.getPoint(pathPoints.size() - 1);
	    	
	    	dimensionCtrl.setCoordinates(pt.getX(), pt.getY(), pt1.getX(), pt1.getY());
	    	
	    	double xScale = polygonAnnot.getBaseX();
	    	double yScale = polygonAnnot.getEffectiveScale();
	    	// x is scaled by the base X factor and y by the effective scale. For example, points
	    	// (0,0) and (3,4) with both factors 2 give a length of 10.
	    	double distance = Point2D.distance(pt.getX() * xScale, pt.getY() * yScale, pt1.getX() * xScale, pt1.getY() * yScale);
	    	dimensionCtrl.setLength(distance);
	    	
	    	// While visible, the area is recomputed from the current shape; otherwise the
	    	// annotation's stored area is used with the same scale and angle factors.
	    	double area = polygonAnnot.computeArea(false) * xScale * yScale * polygonAnnot.getAngleFactor();
	    	dimensionCtrl.setArea(area);
		} else {
	    	dimensionCtrl.setArea(polygonAnnot.getArea() * polygonAnnot.getBaseX() * polygonAnnot.getEffectiveScale() * polygonAnnot.getAngleFactor());
		}
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView pv) {
		// The copy is built from the related annotation at origin (0,0), with the viewer's
		// percentage scale turned into a factor. There is no copy when no related annotation
		// exists.
		PdfAnnotation annotation = getAnnotation().getRelated();
		if (annotation != null) {
			ShapeAnnotation sa = new PolygonAnnotationView((PolygonAnnotation) annotation, new Point2D.Double(0, 0), viewer);
			sa.setScale(viewer.getScale() / 100.0 );
			return sa;
		}
		return null;
	}
}
