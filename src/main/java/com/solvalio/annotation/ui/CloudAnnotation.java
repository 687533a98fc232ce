package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.LineDefaults;
import com.solvalio.n.defaults.PolygonDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class CloudAnnotation extends ShapeAnnotation {
	
	/**
	 * The anchor and the viewer are passed through to the shape view unchanged; the annotation
	 * must be a polygon (PolygonAnnotation or PolygonCloudAnnotation), because later methods use it as a WrappedTextAnnotation.
	 */
	public CloudAnnotation(WrappedTextAnnotation snappedCloud, Point2D anchor, PdfViewerPanel viewer) {
		super(snappedCloud, anchor, viewer);
	}

	@Override	
	public void refreshShape() {
		((WrappedTextAnnotation) annotation).refreshBounds();
	}

	@Override
	public boolean isShowingDimensions() {
		
		return ((WrappedTextAnnotation) annotation).isDimension();
	}

	/**
	 * The defaults follow the cloud flag: polygon defaults when the shape draws in cloud style,
	 * line defaults otherwise.
	 */
	@Override
	public int getType() {
		if (isShowingDimensions()) {
			return PolygonDefaults.getMode();
		} else {
			return LineDefaults.getMode();
		}
	}

	@Override
	public Dimension getDefaultSize() {

		if (isShowingDimensions()) {
			return PolygonDefaults.getSize();
		} else {
			return LineDefaults.getSize();
		}
	}
	
	/**
	 * x and y are local component coordinates, and points outside the bounds are rejected first.
	 * Accepted points are moved to parent coordinates, passed through the inverse zoom transform
	 * into page space, and shifted by the page display offset before the hit test.
	 */
	@Override
	public boolean contains(int x, int y) {
		if (x < 0 || y < 0 || x >=  getBounds().width || y >= getBounds().height) {
			return false;
		}

		Point2D.Double p = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		((ZoomableComponent)getParent()).getInverseTransform().transform(p, p);

		p.x += ((PageView) getParent()).getShownPage().getDisplayX();
		p.y += ((PageView) getParent()).getShownPage().getDisplayY();
		
		// With a selection target set, the whole interior counts as a hit; without one, only the
		// area near the outline does. Handles count only while the view is highlighted.
		if (((WrappedTextAnnotation) annotation).getMeasure() != null) {
			return isInsidePolygon(p) || (isHighlighted() && isPointOverChild(x, y));
		} else {
			return hitTest(p) || (isHighlighted() && isPointOverChild(x, y));
		}
	}

	/**
	 * Determines if the point is on or near the outline of the polygon.
	 */
	@Override
	protected boolean hitTest(Point2D.Double p) {

		PathPoints pp = getPoints();

		for (int i = 0; i < pp.size() - 1; i++) {

			Point2D p1 = pp.getPoint(i);
			Point2D p2 = pp.getPoint(i + 1);

			// The tolerance adds 5 plus half the line width, because the cloud's bulges reach
			// past the straight segments. For example, with a tolerance of 4 and a width of 10, a
			// point within 14 units of a segment is a hit.
			double dist = ClientProperties.useLargeHitArea(viewport) ? ResizeHandle2.HANDLE_SIZE_LARGE : ResizeHandle2.HANDLE_SIZE;
			
			if (Line2D.ptSegDist(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p.x, p.y) < dist + 5 + ((AbstractLineAnnotation)annotation).getOutlineWidth()/2.0) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Determines if the point is within the polygon based on the "even/odd"
	 * rule.
	 * 
	 */
	private boolean isInsidePolygon(Point2D.Double p) {

		PathPoints pp = getPoints();

		int count = 0;
		// Every edge is tested, including the one from the last point back to the first.
		for (int i = 0; i < pp.size(); i++) {
			int j = (i + 1) % pp.size();

			if (Line2D.ptSegDist(pp.getPoint(i).getX(), pp.getPoint(i).getY(), pp.getPoint(j).getX(), pp.getPoint(
					j).getY(), p.x, p.y) < 5) {
				return true;
			}

			// Casts a horizontal ray to the right and counts the edges it crosses. A point within
			// 5 units of any edge has already counted as inside.
			if (Line2D.linesIntersect(pp.getPoint(i).getX(), pp.getPoint(i).getY(), pp.getPoint(j).getX(), pp
					.getPoint(j).getY(), p.x, p.y, p.x + Integer.MAX_VALUE, p.y)) {
				int crossingDir = Line2D.relativeCCW(pp.getPoint(i).getX(), pp.getPoint(i).getY(), pp.getPoint(j)
						.getX(), pp.getPoint(j).getY(), p.x, p.y);

				// If the ray passes exactly through a vertex, the two edges that meet there would
				// both count it. Skipping the shared end point of one edge, chosen by crossing
				// direction, keeps each vertex counted once.
				if (crossingDir > 0 && p.y != pp.getPoint(j).getY()) {
					count += crossingDir;
				} else if (crossingDir < 0 && p.y != pp.getPoint(i).getY()) {
					count += crossingDir;
				}
			}
		}

		if ((count & 1) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public int open(Window owner, boolean selectAfter, boolean hidePageField) {
		String title = Messages.translator.getString("Cloud") + " - " + NoteLabels.translator.getString("AnnotationProperties");
		ShapePropertiesDialog dialog = new ShapePropertiesDialog();
		PdfPage page = (PdfPage) getPage();
		int pageIndex = 0;
		if (page != null) {
			pageIndex = page.getPageIndex();
		}

		// Whether the page field is hidden also decides the title: a generic "Properties" title is
		// used when it is hidden.
		return dialog.editAnnotation(owner, viewport, pageIndex, selectAfter, (AbstractLineAnnotation) annotation, hidePageField, hidePageField ? NoteLabels.translator.getString("Properties") : title);
	}
	
	/**
	 * Deliberately empty: this view never shows or hides handles through this call.
	 */
	@Override
	public void setDimensionsVisible(boolean visible) {
	}
	
	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView pageView) {
		PdfAnnotation annot = getAnnotation().getRelated();
		if (annot != null) {
			// The related annotation is cast to WrappedTextAnnotation, so a related annotation of
			// another type throws here. The new view starts at origin (0,0) with the viewer's
			// current zoom.
			CloudAnnotation newAnnot = new CloudAnnotation((WrappedTextAnnotation) annot, new Point2D.Double(0, 0), viewer);
			newAnnot.setScale(viewer.getZoomPercent() / 100.0);
			return newAnnot;
		}
		return null;
	}

}
