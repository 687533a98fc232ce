package com.solvalio.annotation.tool;

import com.solvalio.annotation.menu.CompletionPopupMenu;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.n.defaults.UnitsDefaults;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.CloudAnnotation;
import com.solvalio.annotation.ui.PolygonAnnotationView;
import com.solvalio.annotation.ui.ShapeAnnotation;
import com.solvalio.annotation.ui.PolylineAnnotationWidget;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotations.PathPoints;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.rb.icons.CancelledIcon;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Tool for drawing a polyline, polygon or cloud annotation one vertex per click. It finishes by
 * clicking near the closing point, by double-click, by Enter, or by choosing Complete from the
 * context menu.
 */
public class PolylineTool extends CalibrateCallback implements ActionListener, PopupMenuListener {
	/**
	 * Click distances in pixels for finishing a shape. The larger radius applies when
	 * ClientProperties.isFlagR is set for the viewer.
	 */
	private static final int HIT_RADIUS_SMALL = 5;
	private static final int HIT_RADIUS_LARGE = 15;
	
	private Point2D.Double lastPoint = new Point2D.Double();
	private CompletionPopupMenu contextMenu = new CompletionPopupMenu();
	private static final String COMPLETE_COMMAND = "Complete", CANCEL_COMMAND = "Cancel";
	
	/**
	 * These flags are recomputed by updateValidity on every move or drag. They gate finishing the
	 * shape: valid (no crossing segments), closable (the closing edge crosses nothing) and
	 * hasMinPoints (at least three path points).
	 */
	private boolean valid, closable, hasMinPoints;
	

	public PolylineTool(AnnotationCapable view, boolean keepTool, boolean mergeAnnots) {
		super(view, keepTool, mergeAnnots);
		
		contextMenu.getCompleteItem().setActionCommand(COMPLETE_COMMAND);
		contextMenu.getCancelItem().setActionCommand(CANCEL_COMMAND);
		
		contextMenu.getCompleteItem().addActionListener(this);
		contextMenu.getCancelItem().addActionListener(this);
		contextMenu.getPopupMenu().addPopupMenuListener(this);
	}

	@Override
	public void attachWithReset(PdfViewerPanel viewer, OverlayPanel panel, boolean opaqueMouseover) {
		panel.setCursor(getCursorFor(viewer));
		super.attachWithReset(viewer, panel, opaqueMouseover);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// While the newest segment crosses an earlier one, presses are ignored, including the
		// popup trigger.
		if (!valid) {
			return;
		}
		if (e.isPopupTrigger()) {
			contextMenu.getPopupMenu().show(overlay, e.getX(), e.getY());
			return;
		}

		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		// The first press creates the annotation. Every later press either adds a vertex or
		// finishes the shape.
		if (startPoint == null) {
			
			//ensure that all field lengths are non-zero before allowing annotation
			if(getDimensionController() != null && getDimensionController().hasZeroLength()) {
				MessageDialog2.showWarning(viewer, NoteLabels.translator.getString("EnterNonZero"));
				return; //do not create annotation
			}
			
			ShapeAnnotation sa = (ShapeAnnotation) tool;
			if (sa.isShowingDimensions()) {
				MeasureResultSink mrs = getDimensionController();
				if (mrs != null) {
					mrs.clear();
				}
			}
			// A snap target replaces the raw mouse position.
			startPoint = new Point2D.Double(e.getPoint().x, e.getPoint().y);
			if (hoverPoint != null) {
				startPoint.setLocation(hoverPoint.x, hoverPoint.y);
			}
			((AbstractWidget)tool).setScale(viewer.getZoomPercent() / 100.0);
			// The page under the press gets the resize listener so that transformPoints can re-map
			// the points when that page's view changes.
			targetComponent = findComponentAt(e.getX(), e.getY());
			if(targetComponent != null){
				targetComponent.addComponentListener(resizeListener);
				targetComponent.addScaleListener(this);
				this.bounds = targetComponent.getBounds();
			}
			//mark first point
			anchorPoint = new Point2D.Double(startPoint.x, startPoint.y);
			// lastPoint tracks the last committed vertex. anchorPoint is the rubber-band point
			// that follows the mouse.
			lastPoint.setLocation(startPoint);
				tool.handleDrag(0, startPoint, null, startPoint);
			overlay.paintImmediately(((AbstractWidget)tool).getBounds());
		} else if ((tool instanceof PolygonAnnotationView || tool instanceof CloudAnnotation )
				&& startPoint.distance(e.getPoint()) <= (ClientProperties.isFlagR(viewer) ? HIT_RADIUS_LARGE : HIT_RADIUS_SMALL)
				&& !e.isShiftDown()
				|| tool instanceof PolylineAnnotationWidget 
				&& lastPoint.distance(e.getPoint()) <= (ClientProperties.isFlagR(viewer)? HIT_RADIUS_LARGE : HIT_RADIUS_SMALL)) {
				//finish the shape when clicking near the start or the last point
				if(tool.handleDrag(3, null, anchorPoint, e.getPoint())) {
					// Polygons and clouds close when clicking near the start point unless Shift is
					// held. Polylines close when clicking near the last vertex. handlePoint(3,
					// ...) may refuse, and then the drawing continues.
					commitAnnotation();
				}
			return;
		} else if (e.getClickCount() < 2) { // the second press of a double-click adds no vertex; mouseClicked finishes
			Point2D.Double endP = new Point2D.Double(e.getPoint().x, e.getPoint().y);
			if (hoverPoint != null) {
				endP.setLocation(hoverPoint.x, hoverPoint.y);
			}

			// Shift, or a measurement with the label visible, constrains the new segment's angle
			// relative to the last vertex.
			if ((e.isShiftDown() || ((UnitsDefaults.isLabelVisible() && isAngleSnapped()))) && lastPoint != null) {
				snapToAngle(lastPoint, endP);
			}
			// add the next point
			Rectangle oldBound = ((AbstractWidget)tool).getBounds();
			
			tool.handleDrag(2, startPoint, anchorPoint, endP);
			anchorPoint = new Point2D.Double(endP.x, endP.y);
			lastPoint.setLocation(endP);
			((AbstractWidget)tool).updateBounds();
			// The repaint covers both the old and new bounds so the previous rubber-band line is
			// erased. One pixel is added in each direction to include the right and bottom edges.
			Rectangle newBound = oldBound.union(((AbstractWidget)tool).getBounds());
			newBound.width += 1;
			newBound.height += 1;
			overlay.paintImmediately(newBound);
			((ShapeAnnotation) tool).setDimensionsVisible(true);
		}
	}

	@Override
	protected CalibrateCallback createTool(AnnotationCapable newView) {
		return new PolylineTool(newView, keepTool, false);
	}

	@Override
	public void mouseMoved(MouseEvent e) {         
		// Validity is refreshed before the cursor choice below, which reads the updated flags.
		updateValidity(valid);
		if (valid) {
			// The finish cursor shows only when a click here would close the shape. Polygons and
			// clouds need more than 3 path points and polylines more than 2. The point count
			// includes the moving rubber-band point.
			if (startPoint != null && closable && 
					!e.isShiftDown() && 
					((tool instanceof PolygonAnnotationView && startPoint.distance(e.getPoint()) <= (ClientProperties.isFlagR(viewer) ? HIT_RADIUS_LARGE : HIT_RADIUS_SMALL) &&
					((ShapeAnnotation) tool).getPoints().size() > 3) ||
					(tool instanceof PolylineAnnotationWidget && lastPoint.distance(e.getPoint()) <= (ClientProperties.isFlagR(viewer)? HIT_RADIUS_LARGE : HIT_RADIUS_SMALL) && 
					((ShapeAnnotation)tool).getPoints().size() > 2) ||
					(tool instanceof CloudAnnotation && startPoint.distance(e.getPoint()) <= (ClientProperties.isFlagR(viewer)? HIT_RADIUS_LARGE : HIT_RADIUS_SMALL) && 
					((CloudAnnotation)tool).getPoints().size() > 3))) {
				// The cursor size is scaled to the panel, rounded to a multiple of 5, and the
				// hotspot sits at 9/20 of the size. For example, size 20 gives a hotspot at (9,
				// 9).
				int size = IconSizes.roundSize(IconSizes.scale(20, view), 5);
				overlay.setCursor(IconSizes.createCursor("CrosshairFinish", size, new Point((int) (9 * size / 20.0), (int) (9 * size / 20.0))));
			} else {
				overlay.setCursor(getCursorFor(view));
			}
		}
		
		if (UnitsDefaults.isShowUnits() && isAngleSnapped()) {
			trackMouse(e);
		}
		handleMouseMove(e);
	}
	
	@Override
	public void handleMouseMove(MouseEvent e) {
		if (transforming) {
			return;
		}

		updateValidity(valid);
		
		if (UnitsDefaults.isShowUnits() && isAngleSnapped()) {
			trackMouse(e);
		}
		
		if (startPoint == null) {
			return;
		}
		Point2D.Double endP = new Point2D.Double(e.getPoint().x, e.getPoint().y);
		 
		if ((e.isShiftDown() || (UnitsDefaults.isLabelVisible() && isAngleSnapped())) && lastPoint != null) {
			snapToAngle(lastPoint, endP);
		}
		
		Rectangle oldBound = ((AbstractWidget)tool).getBounds();
		// Mode 1 moves only the trailing rubber-band point. anchorPoint is updated in place,
		// unlike mousePressed, which allocates a new one.
		tool.handleDrag(1, startPoint, anchorPoint, endP);
		anchorPoint.x = endP.x;
		anchorPoint.y = endP.y;
		Rectangle newBound = oldBound.union(((AbstractWidget)tool).getBounds());
		newBound.width += 1;
		newBound.height += 1;

		overlay.paintImmediately(newBound);
		ShapeAnnotation sa = (ShapeAnnotation) tool;
		if (sa.isShowingDimensions() && startPoint != null) {
			sa.setDimensionsVisible(true);
		}

	}

	@Override
	protected boolean isAngleSnapped() {
		return ((ShapeAnnotation) tool).isShowingDimensions();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Identity comparison works because the menu items were given these same constant strings
		// in the constructor.
		if (ae.getActionCommand() == COMPLETE_COMMAND) {
			// Unlike the other finish paths, closable is not required here. The popup enables
			// Complete only when closable is true.
			if (valid && hasMinPoints) {
				if(tool.handleDrag(3, null, null, null)) {
					commitAnnotation();
				}
			}
		} else if (ae.getActionCommand() == CANCEL_COMMAND) {
			detach();
		}
	}
	
	/**
	 * Only measurement polygons are checked for self-intersection. Other shapes only get the
	 * three-point minimum. The cursor changes only when validity flips, which avoids recreating it
	 * on every mouse move.
	 */
	private boolean updateValidity(boolean oldvalid) {
		valid = true;
		closable = true;
		hasMinPoints = true;
			PathPoints pp = ((ShapeAnnotation) tool).getPoints();
			if (tool instanceof PolygonAnnotationView) {
				if (((PolygonAnnotationView) tool).isShowingDimensions()) {
					// With at least 4 points, the newest segment is tested against all earlier
					// segments except the adjacent one, which shares an endpoint. For example,
					// with 5 points, segment 3-4 is tested against 0-1 and 1-2.
					if (pp.size() >= 4) {
						// the newest segment must not cross an earlier one
						Line2D.Double segment = new Line2D.Double(pp.get(pp.size() - 2), pp.get(pp.size() - 1));
						for (int i = 0; i < pp.size() - 3; i++) {
							Point2D p1 = pp.get(i);
							Point2D p2 = pp.get(i + 1);
							if (segment.intersectsLine(new Line2D.Double(p1, p2))) {
								valid = false;
								break;
							}
						}
						// the closing segment must not cross the others
						segment = new Line2D.Double(pp.get(0), pp.get(pp.size() - 1));
						// The closing segment from point 0 to the last point is tested against the
						// segments from 1-2 up to the one ending two points before the last. The
						// adjacent edges that share its endpoints are skipped, and so is the edge
						// ending at the last vertex while the trailing point sits on that vertex
						// (after the first click of a double-click).
						for (int i = 0; i < pp.size() - (lastPoint.distance(anchorPoint) <= (ClientProperties.isFlagR(viewer) ? HIT_RADIUS_LARGE : HIT_RADIUS_SMALL) ? 4 : 3); i++) {
							Point2D p1 = pp.get(i + 1);
							Point2D p2 = pp.get(i + 2);
							if (segment.intersectsLine(new Line2D.Double(p1, p2))) {
								closable = false;
								break;
							}
						}
					} else if (pp.size() < 3) {
						hasMinPoints = false;
					}
				} else if (pp.size() < 3) {
					hasMinPoints = false;
				}
			} else if (tool instanceof PolylineAnnotationWidget) {
				if (pp.size() < 3) {
					hasMinPoints = false;
				}
			} else if (tool instanceof CloudAnnotation) {
				if (pp.size() < 3) {
					hasMinPoints = false;
				}
			}
		
		if (valid != oldvalid) {
			if (valid) {
				overlay.setCursor(getCursorFor(view));
			} else {
				// The hotspot sits at 7/16 of the scaled icon size.
				overlay.setCursor(IconSizes.createIconCursor(new CancelledIcon(IconSizes.scale(16, view)), new Point((int) (7 * IconSizes.scale(16, view) / 16.0), (int) (7 * IconSizes.scale(16, view) / 16.0))));
			}
		}
		
		return valid;
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			contextMenu.getCompleteItem().setEnabled(valid && closable && hasMinPoints);
			contextMenu.getPopupMenu().show(overlay, e.getX(), e.getY());
			return;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!valid) {
			return;
		}
		// A double-click finishes the shape at the click position if the shape is valid and
		// closable.
		if (e.getClickCount() == 2 && startPoint!= null) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (!e.isPopupTrigger()) {
					if (valid && closable && (tool.handleDrag(3, null, anchorPoint, e.getPoint()))) {
						commitAnnotation();
					}
				}
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// The valid and closable checks apply to all shapes. Each shape finishes on Enter with
			// more than 2 points.
			if (valid && closable && ((tool instanceof PolylineAnnotationWidget && ((ShapeAnnotation)tool).getPoints().size() > 2)
					|| (tool instanceof PolygonAnnotationView && ((ShapeAnnotation)tool).getPoints().size() > 2)
					|| (tool instanceof CloudAnnotation && ((CloudAnnotation)tool).getPoints().size() > 2))) {
				if(tool.handleDrag(3, null, null, null)) {
					commitAnnotation();
				}
			}
		}
		else {
			super.keyPressed(e);
		}
	}
	
	@Override
	public void paintOverlay(Graphics2D g) {
		if (transforming) {
			return;
		}
		// The superclass paints on a copy so that its graphics state changes do not affect
		// paintHandle.
		super.paintOverlay((Graphics2D) g.create());
		paintHandle(g);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the path points ensures that the next press starts a fresh shape rather than
		// extending the old one.
		startPoint = null;
		((ShapeAnnotation)tool).getPoints().clearPoints();
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		contextMenu.getCompleteItem().setEnabled(valid && closable && hasMinPoints);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}



	
	
	@Override
	protected void onComponentResized(PageView panel) {		
		// re-map the stored points to the page view's new scale and position
		AbstractWidget widget = (AbstractWidget)this.tool;
		AffineTransform oldTX;
		try {
			oldTX = widget.getTransform().createInverse();
		} catch (NoninvertibleTransformException ex) {
			return;
		}
		AffineTransform oldCTM = widget.getTransform();
		widget.setScale(panel.getScale());
		
		AffineTransform transformation = new AffineTransform();
		transformation.translate(panel.getX(), panel.getY());
		transformation.concatenate(widget.getTransform());
		transformation.concatenate(oldTX);
		// The points are moved from the old page origin, the old transform is undone and the new
		// one applied, then offset to the new page origin. The order of these steps matters because
		// the transforms do not commute.
		transformation.translate(-bounds.x, -bounds.y);
		
		transformation.transform(startPoint, startPoint);
		transformation.transform(anchorPoint, anchorPoint);
		transformation.transform(lastPoint, lastPoint);

		ShapeAnnotation shape = (ShapeAnnotation)this.tool;
		PathPoints pp = shape.getPoints();
		for (int i = 0; i < pp.size(); i++) {
			Point2D p = pp.get(i);
			// Path points are in the shape's own units: they are mapped to the old view through the
			// old transform, then through the page transformation, then back through the new one.
			oldCTM.transform(p, p);
			transformation.transform(p, p);
			shape.getInverseTransform().transform(p, p);
		}

		// The new page bounds become the origin for the next re-mapping.
		bounds = panel.getBounds();
	}
	
	public Cursor getCursorFor(PdfViewerPanel viewer) {
		int size = IconSizes.roundSize(viewer != null ? IconSizes.scale(20, viewer): 20, 5);
		return IconSizes.createCursor("Crosshair", size, new Point((int) (9 * size / 20.0), (int) (9 * size / 20.0)));
	}

}
