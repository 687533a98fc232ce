/*
 * Draws a two-point annotation by rubber band: the first primary-button press fixes the start
 * point, and mouse moves or drags keep moving the far end through the shared tool widget. The
 * second press, or a release once the pointer has moved, commits the annotation. All point
 * handling goes through updateEndpoint, which optionally snaps the angle, passes the new end to
 * tool.handleDrag and repaints only the changed area. startPoint, anchorPoint and bounds are
 * inherited state shared with onComponentResized, which re-maps them when the page view is
 * rescaled or moved.
 */
package com.solvalio.annotation.tool;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.n.defaults.UnitsDefaults;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.TextContentAnnotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class DragTool extends CalibrateCallback {
	
	/**
	 * Set on the first commit; after that commitIfMoved does nothing for the rest of this
	 * instance's life, because reset does not clear it.
	 */
	private boolean moved;
	

	public DragTool(AnnotationCapable newView, boolean keepTool, boolean mergeAnnots) {
		super(newView, keepTool, mergeAnnots);
		moved = false;
	}

	@Override
	public void attachWithReset(PdfViewerPanel viewer, OverlayPanel panel, boolean opaqueMouseover) {
		panel.setCursor(OverlayPanel.CROSSHAIR_CURSOR);
		super.attachWithReset(viewer, panel, opaqueMouseover);
	}

	@Override
	protected CalibrateCallback createTool(AnnotationCapable newView) {
		// The copy starts with moved false and always passes false for mergeAnnots, whatever this
		// instance was built with.
		return new DragTool(newView, keepTool, false);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void mousePressed(MouseEvent e) {    
		if (e.isPopupTrigger()) {
			// show the annotation context menu
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
			return;
		}
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (startPoint == null) {
			
			//ensure that all field lengths are non-zero before allowing annotation
			if(getDimensionController() != null && getDimensionController().hasZeroLength()) {
				MessageDialog2.showWarning(viewer, NoteLabels.translator.getString("EnterNonZero"));
				return; //do not create annotation
			}
			
			startPoint = new Point2D.Double(e.getPoint().x, e.getPoint().y);
			// A hover point, when present, replaces the raw mouse position, so the line starts
			// exactly on it.
			if (hoverPoint != null) {
				startPoint.setLocation(hoverPoint.x, hoverPoint.y);
			}
			((AbstractWidget)tool).setScale(viewer.getZoomPercent() / 100.0);
			// Registering here makes resizes and scale changes of that page call back into this
			// tool; bounds keeps the page's origin for the first re-mapping.
			targetComponent = findComponentAt(e.getX(), e.getY());
			if (targetComponent != null) {
				targetComponent.addComponentListener(resizeListener);
				targetComponent.addScaleListener(this);
				this.bounds = targetComponent.getBounds();
			}
			anchorPoint= new Point2D.Double(startPoint.x, startPoint.y);
				// Mode 0 starts the shape. Starting anchorPoint equal to startPoint means the
				// first mode 1 drag moves the end away from a zero-length segment.
				tool.handleDrag(0, startPoint, null, startPoint);
			overlay.paintImmediately(((AbstractWidget)tool).getBounds());
		} else {
			commitIfMoved(e);
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			// show the annotation context menu
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			// A release while the context menu is open must not commit, so a click that dismisses
			// the menu leaves the line unfinished.
			if (!view.getEditToolbar().getDocumentModel().getPopupMenu().isShowing()) {
				commitIfMoved(e);
			}
		}
	}
	
	private void commitIfMoved(MouseEvent e) {
		if (moved) {
			return;
		}
		if (startPoint != null) {
			Point2D.Double ep = new Point2D.Double(e.getX(), e.getY());
			if (hoverPoint != null) {
				ep.setLocation(hoverPoint.x, hoverPoint.y);
			}
			updateEndpoint(ep, e.isShiftDown());
			// The comparison uses the snapped end point, so a press and release at the same spot
			// never commits an empty line.
			if (!ep.equals(startPoint)) {
				moved = true;
				commitAnnotation();
			}
		}
	}
	
	@Override
	public void handleMouseMove(MouseEvent e) {
		if (transforming) {
			return;
		}
	
		if (UnitsDefaults.isShowUnits() && isAngleSnapped()) {
			trackMouse(e);
		}
		
		updateEndpoint(new Point2D.Double(e.getPoint().x, e.getPoint().y), e.isShiftDown());
	}

	@Override
	protected boolean isAngleSnapped() {
		return ((TextContentAnnotation) ((AbstractWidget)tool).getAnnotation()).hasEndArrow();
	}

	private void updateEndpoint(Point2D.Double ep, boolean shiftDown) {
		if (startPoint == null) {
			return;
		}
		if ((shiftDown || (UnitsDefaults.isLabelVisible() && isAngleSnapped()))) {
			snapToAngle(startPoint, ep);
		}
		
		Rectangle oldBound = ((AbstractWidget)tool).getBounds();
		// Example: old bounds (10,10,20,5) and new bounds (15,8,30,4) give the union (10,8,35,7),
		// which the next lines widen to a 36 by 8 area to repaint.
		tool.handleDrag(1, startPoint, anchorPoint, ep);
		anchorPoint.setLocation(ep);
			
		Rectangle newBound = oldBound.union(((AbstractWidget)tool).getBounds());
		newBound.width += 1;
		newBound.height += 1;
		overlay.paintImmediately(newBound);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// a dragged end follows the pointer as a moved one does
		mouseMoved(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (UnitsDefaults.isShowUnits() && isAngleSnapped()) {
			trackMouse(e);
		}
		if (startPoint != null) {
			// after the first press, moving the mouse acts like dragging
			handleMouseMove(e);
		}
	}

	

	@Override
	public void paintOverlay(Graphics2D g) {
		if (transforming) {
			return;
		}
		// The superclass paints on a copy, so its changes to the graphics state do not reach
		// paintHandle.
		super.paintOverlay((Graphics2D) g.create());
		
		paintHandle(g);
	}
	
	
	@Override
	public void reset() {
		super.reset();
		// With startPoint cleared, the next press starts a new line instead of committing.
		startPoint = null;
	}
	
	@Override
	protected void onComponentResized(PageView panel) {		
		// re-map the stored points to the page view's new scale and position
		AbstractWidget widget = (AbstractWidget)tool;
		AffineTransform oldTX;
		try {
			// The inverse has to be taken before setScale replaces the widget's transform; if it
			// cannot be inverted, the points are left as they are.
			oldTX = widget.getTransform().createInverse();
		} catch (NoninvertibleTransformException ex) {
			return;
		}
		
		widget.setScale(panel.getScale());
		
		AffineTransform transformation = new AffineTransform();
		transformation.translate(panel.getX(), panel.getY());
		transformation.concatenate(widget.getTransform());
		transformation.concatenate(oldTX);
		// Only startPoint and anchorPoint need re-mapping, since this tool keeps no path of
		// vertices.
		transformation.translate(-bounds.x, -bounds.y);
		
		transformation.transform(startPoint, startPoint);
		transformation.transform(anchorPoint, anchorPoint);

		// Storing the new bounds makes the next resize start from this origin.
		bounds = panel.getBounds();
	}
}
