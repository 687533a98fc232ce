/*
 * Swaps either a text content annotation's start and end coordinates or its leader length with a
 * stored value. The constructor decides which: the leader-length one passes null bounds. Each
 * applyTransform call keeps what it replaced, so one call both undoes and redoes.
 */
package com.solvalio.n.undo;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.annotation.ui.LineAnnotationWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.TextContentAnnotation;

import java.awt.geom.Rectangle2D;

public class PageRectEdit extends EditAction {
	private double oldValue = 0;

	public PageRectEdit(PdfAnnotation annotation, Rectangle2D bounds, PdfViewerPanel viewer) {
		super(annotation, bounds, viewer);
	}

	public PageRectEdit(PdfAnnotation annotation, double d, PdfViewerPanel viewer) {
		super(annotation, null, viewer);
		oldValue = d;
	}
	
	protected void applyTransform() {
		if (bounds != null) {
			double x = ((TextContentAnnotation) annotation).getStartX();
			double width = ((TextContentAnnotation) annotation).getEndX();
			double y = ((TextContentAnnotation) annotation).getStartY();
			double height = ((TextContentAnnotation) annotation).getEndY();

			((TextContentAnnotation) annotation).setCoordinates(bounds.getX(), bounds.getWidth(), bounds.getY(), bounds.getHeight());
			// The rectangle only carries four numbers: width holds endX and height holds endY,
			// matching how setCoordinates reads bounds above. For example, start (10,20) and end
			// (50,60) are saved as x=10, y=20, w=50, h=60.
			bounds = new Rectangle2D.Double(x, y, width, height);
		} else {
			double tmp = ((TextContentAnnotation) annotation).getLeaderLength();
			((TextContentAnnotation) annotation).setLeaderLength(oldValue);
			oldValue = tmp;
		}

		((LineAnnotationWidget) annotation.getComponent()).refreshAll();
		((LineAnnotationWidget) annotation.getComponent()).setRotation(((LineAnnotationWidget) annotation.getComponent()).getRotation());

		notifyChanged();
	}

}
