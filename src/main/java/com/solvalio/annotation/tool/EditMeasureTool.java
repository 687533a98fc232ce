package com.solvalio.annotation.tool;

import com.solvalio.n.defaults.InkDefaults;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.PencilController;
import com.solvalio.annotation.ui.PencilStyle;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.InkAnnotation;
import com.solvalio.pdf.io.IconLoader;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.rb.icons.PenPlusIcon;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Timer;

/**
 * Tool that collects points one click at a time. It finishes the annotation when a hold timer
 * fires after the last release, or when the user presses a finishing key.
 */
public class EditMeasureTool extends AddAnnotationTool {
	/**
	 * Timer that finishes the annotation after a pause
	 */
	private Timer holdTimer;
	private Point pressPoint;
	
	/**
	 * Constructor
	 */
	public EditMeasureTool(AnnotationCapable parent, boolean locked, boolean persist){
		super(parent, locked, persist);
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// A press while the hold timer runs cancels the pending finish and continues the same
		// annotation. A press on a different page instead finishes the current one.
		if (holdTimer != null && holdTimer.isRunning()){
			stopHold();
			
			// if user clicked outside current page, create annotation on current page and start new annotation on the new page
			if (pageIndex != view.getPageIndexAt(e.getX(), e.getY())) {
				DrawingTool newTool = createAnnotation();
				
				if (newTool != null) {
					// dispatch mouse press event to new tool
					newTool.mousePressed(e);
				}
				
				return;
			}
		}

		// The press point is remembered so the release handler can tell a plain click from a drag.
		pressPoint = e.getPoint();
		
		if (e.isPopupTrigger()){
			super.mousePressed(e);
		} else {
			if (e.getButton() == MouseEvent.BUTTON1){
				if (startPoint == null){
					super.mousePressed(e);
				} else {
					//Left-click after startPoint already set
					Rectangle rect = ((AbstractWidget) tool).getBounds();
					//Modify previous point
					tool.handleDrag(2, startPoint, lastPoint, e.getPoint());
					lastPoint.x = e.getX();
					lastPoint.y = e.getY();
					//Union current bounds with new bounds
					rect = rect.union(((AbstractWidget) tool).getBounds());
					// Grow by one pixel to cover the edges
					rect.width ++;
					rect.height ++;
					overlay.paintImmediately(rect);
				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()){
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else {
			if (e.getButton() == MouseEvent.BUTTON1){
				// If there's been no movement, then add new point
				if (e.getPoint().equals(pressPoint)) {
					Point newPoint = e.getPoint();
					
					// A click without movement adds two points one pixel apart, so even a single
					// click leaves a visible mark.
					addPoint(new Point((int)newPoint.getX() + 1, (int) newPoint.getY()));
					addPoint(new Point((int)newPoint.getX(), (int) newPoint.getY() + 1));
					
					// This unions the current bounds with themselves, so only the current bounds
					// are repainted.
					Rectangle rect = ((AbstractWidget) tool).getBounds().union(((AbstractWidget) tool).getBounds());
					// Grow by one pixel to cover the edges
					rect.width ++;
					rect.height ++;
					
					//paint region.
					overlay.paintImmediately(rect.intersection(view.getScrollPane().getViewport().getViewRect()));
				}
				
				// The finish timer is not started while the popup menu is open, so the annotation
				// does not complete underneath the menu.
				if (!view.getEditToolbar().getDocumentModel().getPopupMenu().isShowing()){
					startHold();
				}
			}
		}	
	}

	private void addPoint (Point newPoint) {
		//Modify previous point
		tool.handleDrag(1, startPoint, lastPoint, newPoint);
		lastPoint.x = newPoint.x;
		lastPoint.y = newPoint.y;
	}

	@Override
	public void paintTool(Graphics2D g) {		
		if (startPoint != null){
			AbstractWidget tool = (AbstractWidget) this.tool;
			// Painting is clipped to the tool bounds within the visible viewport area.
			g.setClip(tool.getBounds().intersection(view.getScrollPane().getViewport().getViewRect()));
			
			//Create a transformed rectangle representing the bounds of the annotation
			//taking into account the annotation origin and the drawing transform.  We
			//then use this rectangle to compute the translation to move the annotation
			//to the right location.
			Rectangle2D annotRect = tool.getAnnotation().getBounds();
			Rectangle2D.Double targetRect = new Rectangle2D.Double(annotRect.getX() - tool.getOrigin().getX(), annotRect.getY() - tool.getOrigin().getY(), annotRect.getWidth(), annotRect.getHeight());
			//Inflate rectangle to account for fractional pixels
			final double inflate = 1;
			targetRect.x -= inflate;
			targetRect.y -= inflate;
			targetRect.width += inflate*2;
			targetRect.height += inflate*2;
			
			Rectangle2D transformedRect = tool.getTransform().createTransformedShape(targetRect).getBounds2D();
			
			//Set up the transform
			g.translate(transformedRect.getX(), transformedRect.getY());

			tool.paint(g);			
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
			// Backspace and Delete stop the pending finish before the tool's dispatch(4) call, so
			// the timer cannot finish the annotation in between.
			stopHold();

			tool.handleDrag(4, null, null, null);
			overlay.repaint();
		} else if ((e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER)) {
			// Escape and Enter finish an annotation in progress. With no annotation, a locked tool
			// swallows the key and an unlocked one cancels the tool.
			if (startPoint != null) {				
				createAnnotation();
				e.consume();
			} else if (locked) {
				e.consume();
			} else {
				cancel();
			}				
		} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			stopHold();
			e.consume();
		}
	}
	
	@Override
	public DrawingTool createAnnotation() {
		stopHold();
		
		if (startPoint != null){
			// Clearing the start point first makes repeated calls from the timer and from keys
			// return null instead of creating the annotation twice.
			startPoint = null;
			((InkAnnotation)((PencilController)tool).getAnnotation()).setSmoothing(applying ? PencilStyle.isSmoothed() : InkDefaults.isVisible());
			// The annotation is refreshed only when smoothing is on, so that the smoothing takes
			// effect.
			if (applying ? PencilStyle.isSmoothed() : InkDefaults.isVisible()){
				((InkAnnotation)((PencilController)tool).getAnnotation()).recomputeAppearance();
			}
			return super.createAnnotation();
		}
		
		return null;
	}

	/**
	 * Start the hold timer
	 */
	private void startHold() {
		// The timer is created only once; its delay is fixed when it is first created. It does not
		// repeat, so it finishes the annotation once per start.
		if (holdTimer == null){
			holdTimer = new Timer(applying ? PencilStyle.getPointSpacing() : InkDefaults.getPointSpacing(), new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					createAnnotation();
				}
			});
			holdTimer.setRepeats(false);
		}
		
		// The cursor shows the pending-finish state while the timer runs.
		overlay.setCursor(IconLoader.createCursor(new PenPlusIcon(IconSizes.scaledSize(16, view), ((PencilController)tool).getAnnotation().getColor(), true), cursorHotspot()));
		holdTimer.start();
	}
	
	/**
	 * Stop the hold timer
	 */
	private void stopHold() {
		//Change cursor back to pen
		overlay.setCursor(IconLoader.createCursor(new PenPlusIcon(IconSizes.scaledSize(16, view), ((PencilController)tool).getAnnotation().getColor(), false), cursorHotspot()));
		if (holdTimer != null)
			holdTimer.stop();
	}

	@Override
	protected AddAnnotationTool copyFor(AnnotationCapable annotationParent) {
		// The copy is passed persist in the locked position and false for persist.
		return new EditMeasureTool(annotationParent, persist, false);
	}

	@Override
	public boolean hitTest(int x, int y) {
		//If current timer is running, every point over the overlay is a hit
		if (holdTimer != null && holdTimer.isRunning())
			return overlay.isPointOverOverlay(x, y);
		
		return super.hitTest(x, y);
	}	
	
	@Override
	public void refreshCursor() {
		updateCursor();
	}
	
	public void updateCursor() {
		overlay.setCursor(IconLoader.createCursor(new PenPlusIcon(IconSizes.scaledSize(16, view), ((PencilController)tool).getAnnotation().getColor(), holdTimer != null ? holdTimer.isRunning() : false), cursorHotspot()));
	}
}
