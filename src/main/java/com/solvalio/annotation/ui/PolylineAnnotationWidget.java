/*
 * Shape widget for polyline annotations, either plain or as perimeter measurements. The
 * annotation's dimension flag picks the defaults class, the dialog title and the starting value of
 * the native flag. Hit tests map widget pixels to page coordinates, and measurements go to the
 * sink from getDimensionController while that sink is active.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Point2D;

import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.LineDefaults;
import com.solvalio.n.defaults.PolylineDefaults;
import com.solvalio.annotation.tool.MeasureResultSink;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.PolyLineAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

public class PolylineAnnotationWidget extends ShapeAnnotation {
	private boolean useNative;
	
	public PolylineAnnotationWidget(PolyLineAnnotation a, Point2D location, PdfViewerPanel ctrl) {
		super(a, location, ctrl);
		
		// Only perimeter annotations can start with this set, and the value is read from
		// PolylineDefaults.
		useNative = isShowingDimensions() ? PolylineDefaults.isVisible() : false;
	}

	@Override
	public void refreshShape() {
		((PolyLineAnnotation) annotation).refreshBounds();
	}

	@Override
	public boolean isShowingDimensions() {
		return ((PolyLineAnnotation) annotation).isDimension();
	}

	@Override
	public int getType() {
		if (isShowingDimensions()) {
			return PolylineDefaults.getMode();
		} else {
			return LineDefaults.getMode();
		}		
	}
	
	@Override
	public Dimension getDefaultSize() {
		if (isShowingDimensions()) {
			return PolylineDefaults.getSize();
		} else {
			return LineDefaults.getSize();
		}		
	}

	@Override 
	public boolean contains(int x, int y) {
		// Points outside the widget's own size are rejected before any transform work.
		if (x < 0 || y < 0 || x >= getBounds().width || y >= getBounds().height) {
			return false;
		}
		
		// Test the shape itself first
		Point2D.Double p = new Point2D.Double(x + getBounds().x, y + getBounds().y);
		((ZoomableComponent) getParent()).getInverseTransform().transform(p, p);
		p.x += ((PageView) getParent()).getDisplayPage().getDisplayX();
		p.y += ((PageView) getParent()).getDisplayPage().getDisplayY();
		if (hitTest(p)) {
			return true;
		}
		
		// Child handles count as hits only while the widget is highlighted.
		if (isHighlighted() && isPointOverChild(x, y)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public int open(Window parent, boolean movable, boolean editOnly) {
		DimensionDialog d = new DimensionDialog();
		
		String name;
		if (((PolyLineAnnotation)annotation).isDimension()) {
			name = Messages.translator.getString("Perimeter"); //$NON-NLS-1$
		} else {
			name = Messages.translator.getString("Polyline"); //$NON-NLS-1$
		}
			
		String title = name + " - " + NoteLabels.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Falls back to page index 0 when no page is attached.
		int pageIndex = 0;
		PdfPage page = (PdfPage)getPage();
		if (page != null) {
			pageIndex = page.getPageIndex();			
		}
		 
		return d.showForAnnotation(parent, viewport, pageIndex, movable, (PolyLineAnnotation) annotation, editOnly, editOnly ? NoteLabels.translator.getString("Properties") : title); //$NON-NLS-1$
	}

	@Override
	public void setDimensionsVisible(boolean finalMeasurementToo) {
		MeasureResultSink mrt = getDimensionController();
		if (mrt != null && mrt.isActive()) {
			PolyLineAnnotation a = (PolyLineAnnotation) annotation;

			PathPoints p = getPoints();

			// With the final measurement, the last two path points form the segment shown, so the
			// path needs at least two points. The segment length scales X by getBaseX and Y by
			// getEffectiveScale: (0,0) to (3,4) at 2 and 1 gives about 7.21. The total is then
			// recomputed; without the final measurement, the stored length is used.
			if (finalMeasurementToo) {
				Point2D last1 = p.getPoint(p.size() - 2);
				Point2D last2 = p.getPoint(p.size() - 1);

				mrt.setCoordinates(last1.getX(), last1.getY(), last2.getX(), last2.getY());

				double sx = a.getBaseX();
				double sy = a.getEffectiveScale();

				mrt.setLength(Point2D.distance(last1.getX() * sx, last1.getY() * sy, last2.getX() * sx, last2.getY() * sy));
				mrt.setTotal(a.computeLength());
			} else {
				mrt.setTotal(a.getLength());
			}
		}
	}

	public boolean isNativeDialog() {
		return useNative;
	}

	public void setNativeDialog(boolean enabled) {
		// Also writes the flag to PolylineDefaults, which the constructor reads when a later
		// widget is created.
		useNative = enabled;		
		PolylineDefaults.setVisible(useNative);		
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView view) {
		// Returns null when the deep copy is null. Otherwise it returns a new widget at the
		// origin, scaled from the zoom percent (150 gives 1.5).
		PdfAnnotation pdfAnnot = getAnnotation().copyDeep();
		
		if (pdfAnnot != null) {
			ShapeAnnotation orphan = new PolylineAnnotationWidget((PolyLineAnnotation)pdfAnnot, new Point2D.Double(0, 0), viewer);
			orphan.setScale(viewer.getZoomPercent() / 100.0);
			return orphan;
		}
		return null;
	}
}
