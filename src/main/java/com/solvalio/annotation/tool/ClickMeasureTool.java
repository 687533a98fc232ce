/*
 * Measures with either two clicks or one drag. The first left press anchors the start point,
 * records the zoom scale and page index, seeds the widget with handleDrag code 0 and repaints it.
 * A second left press, or a left release away from the start point, finishes through
 * createAnnotation. While a start point exists, mouse motion is passed to mouseDragged, and hit
 * testing widens to the whole overlay.
 */
package com.solvalio.annotation.tool;

import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.pdf.action.AbstractWidget;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class ClickMeasureTool extends AddAnnotationTool {

	public ClickMeasureTool(AnnotationCapable parent, boolean persist){
		super(parent, persist);
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e){
		// ignored
	}

	@Override
	public void mouseEntered(MouseEvent e){
		// ignored
	}

	@Override
	public void mouseExited(MouseEvent e){
		// ignored
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e){
		// The popup trigger is checked on both press and release because platforms report it on
		// different events.
		if (e.isPopupTrigger()){
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else {
			if (e.getButton() == MouseEvent.BUTTON1){
				if (startPoint == null){
					startPoint = new Point(e.getPoint().x, e.getPoint().y);
					((AbstractWidget) tool).setScale(view.getZoomPercent()/100d);
					pageIndex = view.getPageIndexAt(e.getX(), e.getY());
					// A separate Point, so later updates to lastPoint leave startPoint unchanged.
					lastPoint = new Point(startPoint.x, startPoint.y);
					tool.handleDrag(0, startPoint, null, startPoint);
					// Repaints only the widget bounds, and does it synchronously.
					overlay.paintImmediately(((AbstractWidget) tool).getBounds());
				} else {
					createAnnotation();
				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e){
		if (e.isPopupTrigger()){
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else {
			if (e.getButton() == MouseEvent.BUTTON1){
				// Finish the annotation when the mouse was released away from the start point
				if (!view.getEditToolbar().getDocumentModel().getPopupMenu().isShowing()
						&& startPoint != null && !e.getPoint().equals(startPoint))
					createAnnotation();
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e){
		if (startPoint != null){
			mouseDragged(e);
		}
	}

	@Override
	protected AddAnnotationTool copyFor(AnnotationCapable annotationParent){
		// The persist flag carries over to the copy.
		return new ClickMeasureTool(annotationParent, persist);
	}

	@Override
	public boolean hitTest(int x, int y){
		// While a measurement is in progress, every point over the overlay counts as a hit.
		if (startPoint == null){
			return super.hitTest(x, y);
		}

		return overlay.isPointOverOverlay(x, y);
	}

}
