/*
 * Turns a small Swing component into one of eight resize grips, four corners and four edge
 * midpoints, for a rotatable annotation shown in an AbstractWidget on a page. The grip moves
 * itself onto its point of the annotation's quad whenever the widget resizes, a selection event
 * fires or the grip is shown. It also picks a resize cursor from its direction, turned by the page
 * rotation and by the annotation's getStrokeWidth() value taken as degrees. A press records the
 * starting state, and each drag recomputes the annotation's bounds and local shape size from the
 * mouse point and a fixed opposite point, then redraws. Release does the same computation once
 * more, records an EditAction for undo when the viewer is a NotesViewer and notifies the viewer;
 * none of this happens unless canEdit() allows it.
 */
package com.solvalio.pdf.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.EditAction;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.SelectionListener;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.Rotatable;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * The handle listens for its own mouse events, for the widget's component events and for the
 * widget's selection callbacks, so one object reacts to both user input and layout changes.
 */
public class ResizeHandle extends JComponent implements MouseListener, MouseMotionListener, ComponentListener, SelectionListener {
	private PdfViewerPanel viewer;
	
	/**
	 * Pixel size scaled by the UI scale and truncated, so a scale of 1.5 gives (int) 9.0 = 9.
	 */
	private static final int handleSize = (int) (6 * PlatformUtils.getUiScale());
	/**
	 * At a scale of 1 this is 24 pixels; paint switches between this and handleSize according to
	 * the viewer's large-handle property.
	 */
	public static final int largeHandleSize = (int) (24 * PlatformUtils.getUiScale());
	/**
	 * Not scaled; it is the inset that paint leaves around the filled square inside a large
	 * handle.
	 */
	public static final int handleOffset = 8;

	private AbstractWidget pageView;
	/**
	 * Corner values 0 to 3 also serve as indexes into the quad from getPoints(); edge values 4 to
	 * 7 fall past a four-point quad, so updateLocation places edges at edge midpoints instead.
	 */
	public static final int CORNER_NW = 0;
	public static final int CORNER_NE = 1;
	public static final int CORNER_SE = 2;
	public static final int CORNER_SW = 3;
	public static final int EDGE_N = 4;
	public static final int EDGE_E = 5;
	public static final int EDGE_S = 6;
	public static final int EDGE_W = 7;

	/**
	 * Fixed in the constructor; it selects the anchors, the constraints and the cursor direction.
	 */
	private int position;
	/**
	 * Press point in page display space; shift-drags measure the aspect lock from it.
	 */
	private Point2D dragOrigin;
	/**
	 * Widget pixel bounds at press, used for the aspect ratio and passed to the EditAction.
	 */
	private Rectangle startBounds;
	
	/**
	 * Local shape bounds before the drag, kept so the EditAction can restore them.
	 */
	private Rectangle2D originalBounds;


	public ResizeHandle(PdfViewerPanel viewer, AbstractWidget pageView, int hPos) {
		this.viewer = viewer;
		this.pageView = pageView;
		position = hPos;

		// Starts small; paint enlarges the handle later if the viewer asks for large handles.
		setSize(handleSize, handleSize);
		updateCursor();
		setVisible(false);
		setFocusable(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		// Widget resize events reach componentResized, which repositions the handle.
		pageView.addComponentListener(this);
		// Selection notifications reach execute, which also repositions the handle.
		pageView.addListener(this);
		// A hidden handle is not repositioned by these events, so it is placed again each time it
		// becomes visible.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				updateLocation();
			}
		});
	}

	@Override
	public void paint(Graphics g) {
		if (isVisible()) {
			
			// The large-handle setting can change at any time, so each paint compares the current
			// width with the wanted size and, if they differ, resizes and repositions before
			// drawing.
			if (getWidth() != (ClientProperties.useLargeHandles(viewer) ? largeHandleSize : handleSize)) {
				setSize(ClientProperties.useLargeHandles(viewer)? largeHandleSize : handleSize, ClientProperties.useLargeHandles(viewer)? largeHandleSize : handleSize);
				updateLocation();
			}
			
			// XOR painting keeps the handle visible on any background
			g.setColor(Color.black);
			g.setXORMode(Color.white);
			if (!ClientProperties.useLargeHandles(viewer)){
				// Small handles fill a square one pixel short of the component on each axis, for
				// example 5 by 5 in a 6-pixel handle.
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			}else{
				// Large handles fill a square handleOffset smaller than the component, shifted
				// toward the side the cursor points at; with 24 pixels, SE fills 16 by 16 at (8,
				// 8) and N fills it at (4, 0). Because the cursor already includes rotation, the
				// drawn square follows the rotated direction rather than the raw position.
				switch(this.getCursor().getType()){
					case Cursor.NW_RESIZE_CURSOR:					
						g.fillRect(0, 0, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					case Cursor.N_RESIZE_CURSOR:
						g.fillRect(handleOffset/2, 0, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					case Cursor.NE_RESIZE_CURSOR:
						g.fillRect(handleOffset, 0, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					case Cursor.E_RESIZE_CURSOR:
						g.fillRect(handleOffset, handleOffset/2, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					case Cursor.SE_RESIZE_CURSOR:
						g.fillRect(handleOffset, handleOffset, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					case Cursor.S_RESIZE_CURSOR:
						g.fillRect(handleOffset/2, handleOffset, getWidth()-handleOffset, getHeight()-handleOffset);
						break;						
					case Cursor.SW_RESIZE_CURSOR:
						g.fillRect(0, handleOffset, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					case Cursor.W_RESIZE_CURSOR:
						g.fillRect(0, handleOffset/2, getWidth()-handleOffset, getHeight()-handleOffset);
						break;
					// MOVE_CURSOR centers the square; any other cursor type draws nothing.
					case Cursor.MOVE_CURSOR:
						g.fillRect(handleOffset/2, handleOffset/2, getWidth()-handleOffset, getHeight()-handleOffset);
				}			

			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Without edit permission, or while disabled, dragging leaves the annotation untouched.
		if(!canEdit()){
			return;
		}
		
		// Both helpers repeat the same anchor, rotation and constraint steps; the path gives the
		// page bounds and the rectangle gives the unrotated size.
		GeneralPath pth = buildDragPath(e);
		if (pth == null){
		    return;
		}
		Rectangle2D displayBounds = computeDragRect(e);
		
		try {
			// The widget offsets are updated right after the bounds change and before the local
			// shape bounds are set.
			pageView.getAnnotation().setBounds(pth.getBounds2D());
			pageView.updateOffsets();
			
			((Rotatable)pageView.getAnnotation()).setLocalShapeBounds(displayBounds);

			// Geometry is rebuilt first, then the appearance is invalidated and regenerated from
			// it, so the repaint shows the new shape.
			pageView.getAnnotation().updateGeometry();
			pageView.getAnnotation().invalidateAppearance();
			pageView.getAnnotation().generateAppearance();

			pageView.repaint();
		} catch (PDFException e1) {
			// A failure is only logged; the next drag event tries again.
			LicenseValidator.logThrowable(e1);
		}
	}
	/**
	 * Returns only the width and height of the resized box in the rotated frame, placed at (0, 0),
	 * or null when the annotation is not Rotatable.
	 */
	private Rectangle2D computeDragRect(MouseEvent e){
		Point pt = e.getPoint();
		Rectangle2D.Double displayBounds = null;
		if (pageView.getAnnotation() instanceof Rotatable) {
			PdfAnnotation annot = pageView.getAnnotation();
			Point2D origin = toDisplayPoint(pt);
			// Corners anchor the mouse point against the opposite quad point, quad[(k + 2) % 4],
			// so NW pairs with 2 and SE with 0; edges start from two fixed quad points and replace
			// one coordinate with the mouse in the next switch.
			Point2D[] quad = ((Rotatable) annot).getPoints();

			double locX1 = 0;
			double locY1 = 0;
			double locX2 = 0;
			double locY2 = 0;

			// set up resize "rubber band" corners
			switch (position) {
			case CORNER_NW:
				locX1 = origin.getX();
				locY1 = origin.getY();
				locX2 = quad[2].getX();
				locY2 = quad[2].getY();
				break;
			case CORNER_NE:
				locX1 = origin.getX();
				locY1 = origin.getY();
				locX2 = quad[3].getX();
				locY2 = quad[3].getY();
				break;
			case CORNER_SE:
				locX1 = origin.getX();
				locY1 = origin.getY();
				locX2 = quad[0].getX();
				locY2 = quad[0].getY();
				break;
			case CORNER_SW:
				locX1 = origin.getX();
				locY1 = origin.getY();
				locX2 = quad[1].getX();
				locY2 = quad[1].getY();
				break;
			case EDGE_N:
				locX1 = quad[0].getX();
				locY1 = quad[0].getY();
				locX2 = quad[2].getX();
				locY2 = quad[2].getY();
				break;
			case EDGE_E:
				locX1 = quad[1].getX();
				locY1 = quad[1].getY();
				locX2 = quad[3].getX();
				locY2 = quad[3].getY();
				break;
			case EDGE_S:
				locX1 = quad[2].getX();
				locY1 = quad[2].getY();
				locX2 = quad[0].getX();
				locY2 = quad[0].getY();
				break;
			case EDGE_W:
				locX1 = quad[3].getX();
				locY1 = quad[3].getY();
				locX2 = quad[1].getX();
				locY2 = quad[1].getY();
				break;
			}

			// Rotating by getStrokeWidth() degrees moves both points into a frame where width and
			// height are measured along the box's own axes.
			AffineTransform yShear = AffineTransform.getRotateInstance(Math.toRadians(annot.getStrokeWidth()));

			Point2D yShearLocation = new Point2D.Double();
			yShear.transform(new Point2D.Double(locX1, locY1), yShearLocation);

			Point2D yShearLoc2 = new Point2D.Double();
			yShear.transform(new Point2D.Double(locX2, locY2), yShearLoc2);

			// don't resize in the "perpendicular" dimension
			switch (position) {
			// North and south edges take only the mouse's rotated y, and east and west only its
			// rotated x, so an edge drag changes a single dimension.
			case EDGE_N:
			case EDGE_S:
				Point2D rotOrig = new Point2D.Double();
				yShear.transform(origin, rotOrig);
				yShearLocation = new Point2D.Double(yShearLocation.getX(), rotOrig.getY());
				break;
			case EDGE_E:
			case EDGE_W:
				rotOrig = new Point2D.Double();
				yShear.transform(origin, rotOrig);
				yShearLocation = new Point2D.Double(rotOrig.getX(), yShearLocation.getY());
				break;
			}

			// With Shift held, the moving point is snapped to the press-time aspect ratio,
			// measured from the rotated press point.
			if (e.isShiftDown()) {
				Point2D.Double lockPt = new Point2D.Double(dragOrigin.getX(), dragOrigin.getY());
				yShear.transform(lockPt, lockPt);
				yShearLocation = constrainToAspect(lockPt, yShearLocation);
			}

			// The moving point is pushed away from the fixed point so the box never collapses
			// below minGap on either axis.
			Point2D loc1 = enforceMinSize(yShearLocation, yShearLoc2);
			
			GeneralPath pth2 = new GeneralPath();
			pth2.moveTo(loc1.getX(), loc1.getY());
			pth2.lineTo(yShearLoc2.getX(), yShearLoc2.getY());
			Rectangle2D bounds = pth2.getBounds2D();
			displayBounds = new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight());
		}
		return displayBounds;
	}
	/**
	 * Builds the four corners of the resized box in the rotated frame, rotates them back and
	 * returns them as a closed path in display space.
	 */
	private GeneralPath buildDragPath(MouseEvent e){
		Point pt = e.getPoint();
		GeneralPath pth = new GeneralPath();
		PdfAnnotation annot = pageView.getAnnotation();
		if (annot instanceof Rotatable) {
			try {
				Point2D origin = toDisplayPoint(pt);
				Point2D[] quad = ((Rotatable) annot).getPoints();

				double locX1 = 0;
				double locY1 = 0;
				double locX2 = 0;
				double locY2 = 0;

				// set up resize "rubber band" corners
				switch (position) {
				case CORNER_NW:
					locX1 = origin.getX();
					locY1 = origin.getY();
					locX2 = quad[2].getX();
					locY2 = quad[2].getY();
					break;
				case CORNER_NE:
					locX1 = origin.getX();
					locY1 = origin.getY();
					locX2 = quad[3].getX();
					locY2 = quad[3].getY();
					break;
				case CORNER_SE:
					locX1 = origin.getX();
					locY1 = origin.getY();
					locX2 = quad[0].getX();
					locY2 = quad[0].getY();
					break;
				case CORNER_SW:
					locX1 = origin.getX();
					locY1 = origin.getY();
					locX2 = quad[1].getX();
					locY2 = quad[1].getY();
					break;
				case EDGE_N:
					locX1 = quad[0].getX();
					locY1 = quad[0].getY();
					locX2 = quad[2].getX();
					locY2 = quad[2].getY();
					break;
				case EDGE_E:
					locX1 = quad[1].getX();
					locY1 = quad[1].getY();
					locX2 = quad[3].getX();
					locY2 = quad[3].getY();
					break;
				case EDGE_S:
					locX1 = quad[2].getX();
					locY1 = quad[2].getY();
					locX2 = quad[0].getX();
					locY2 = quad[0].getY();
					break;
				case EDGE_W:
					locX1 = quad[3].getX();
					locY1 = quad[3].getY();
					locX2 = quad[1].getX();
					locY2 = quad[1].getY();
					break;
				}

				AffineTransform yShear = AffineTransform.getRotateInstance(Math.toRadians(annot.getStrokeWidth()));

				Point2D yShearLocation = new Point2D.Double();
				yShear.transform(new Point2D.Double(locX1, locY1), yShearLocation);

				Point2D yShearLoc2 = new Point2D.Double();
				yShear.transform(new Point2D.Double(locX2, locY2), yShearLoc2);

				// don't resize in the "perpendicular" dimension
				switch (position) {
				case EDGE_N:
				case EDGE_S:
					Point2D rotOrig = new Point2D.Double();
					yShear.transform(origin, rotOrig);
					yShearLocation = new Point2D.Double(yShearLocation.getX(), rotOrig.getY());
					break;
				case EDGE_E:
				case EDGE_W:
					rotOrig = new Point2D.Double();
					yShear.transform(origin, rotOrig);
					yShearLocation = new Point2D.Double(rotOrig.getX(), yShearLocation.getY());
					break;
				}

				if (e.isShiftDown()) {
					Point2D.Double lockPt = new Point2D.Double(dragOrigin.getX(), dragOrigin.getY());
					yShear.transform(lockPt, lockPt);
					yShearLocation = constrainToAspect(lockPt, yShearLocation);
				}

				Point2D loc1 = enforceMinSize(yShearLocation, yShearLoc2);
				// This works out to the fixed point's x, so loc3 is (fixed x, moving y) and loc4
				// is (moving x, fixed y).
				double locX3 = loc1.getX() + (yShearLoc2.getX() - loc1.getX());
				double locY3 = loc1.getY();

				Point2D loc3 = new Point2D.Double(locX3, locY3);

				double locX4 = loc1.getX();
				double locY4 = loc1.getY() + (yShearLoc2.getY() - loc1.getY());

				Point2D loc4 = new Point2D.Double(locX4, locY4);

				// Rotating by the inverse undoes the getStrokeWidth() rotation; on a
				// NoninvertibleTransformException the error is logged and the path stays empty.
				AffineTransform inverse = yShear.createInverse();

				inverse.transform(loc1, loc1);
				inverse.transform(yShearLoc2, yShearLoc2);
				inverse.transform(loc3, loc3);
				inverse.transform(loc4, loc4);

				// The path's bounding box is the axis-aligned box around the rotated rectangle; a
				// 10 by 10 square at 45 degrees gives bounds about 14.14 wide.
				pth.moveTo(loc1.getX(), loc1.getY());
				pth.lineTo(loc3.getX(), loc3.getY());
				pth.lineTo(yShearLoc2.getX(), yShearLoc2.getY());
				pth.lineTo(loc4.getX(), loc4.getY());
				pth.closePath();

			} catch (NoninvertibleTransformException e1) {
				LicenseValidator.logThrowable(e1);
			}
		}
		// For a non-Rotatable annotation an empty path is returned, not null.
		return pth;
	}


	/**
	 * Maps a point local to this handle into page display space: it adds the handle and widget
	 * offsets, applies the parent's inverse transform, then shifts by the page display origin.
	 */
	private Point2D toDisplayPoint(Point2D pt) {
		// The handle's location inside the widget and the widget's location inside the page view
		// turn the event point into page view pixels.
		double deltaX = pageView.getLocation().getX() + getLocation().getX() + pt.getX();
		double deltaY = pageView.getLocation().getY() + getLocation().getY() + pt.getY();
		Point2D.Double dxy = new Point2D.Double(deltaX, deltaY);

		// Assumes the widget's parent is a PageView; the inverse of its transform removes zoom and
		// rotation.
		AffineTransform tx = ((PageView) pageView.getParent()).getInverseTransform();
		tx.transform(dxy, dxy);

		double displayY = pageView.getAnnotation().getPage().getDisplayY();
		AffineTransform yFlip = AffineTransform.getTranslateInstance(
				pageView.getAnnotation().getPage().getDisplayX(),
				displayY);
		yFlip.transform(dxy, dxy);
		return dxy;
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(!canEdit()){
			return;
		}
	
		// Only the left button records a new drag origin and start bounds; other buttons leave the
		// previous values in place.
		if (e.getButton() == MouseEvent.BUTTON1) {
			dragOrigin = toDisplayPoint(e.getPoint());
			startBounds = pageView.getBounds();
			// Captured before any drag changes the shape, so undo can bring back the exact prior
			// local bounds.
			originalBounds = ((Rotatable)pageView.getAnnotation()).getLocalShapeBounds();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(!canEdit()){
			return;
		}

		try {
			PdfAnnotation annot = pageView.getAnnotation();
			// The release is ignored entirely for non-Rotatable annotations, so no undo entry or
			// event is produced.
			if (!(annot instanceof Rotatable)) {
				return;
			}

			
			// The final geometry is recomputed from the release point rather than reused from the
			// last drag event.
			GeneralPath pth = buildDragPath(e);
			if (pth != null){
			    Rectangle2D displayBounds = computeDragRect(e);
			    
				annot.setBounds(pth.getBounds2D());
				pageView.updateOffsets();
				
				((Rotatable)annot).setLocalShapeBounds(displayBounds);
				
				annot.updateGeometry();
				annot.invalidateAppearance();
				annot.generateAppearance();

				pageView.repaint();

				// The EditAction pairs the new annotation state with the pixel bounds and local
				// shape bounds saved at press.
				EditAction editAction = new EditAction(pageView.getAnnotation(), startBounds, viewer, originalBounds);
				// Viewers that are not NotesViewer still get the annotation change and the
				// document event, but no undo entry.
				if (viewer instanceof NotesViewer){
					((NotesViewer)viewer).getUndoManager().addEdit(editAction);
					
				}
				
				// Event code 17 is sent with a zero-based page index taken from the current page
				// number minus one.
				viewer.documentChanged(new DocumentEvent(null, 17, viewer.getCurrentPageNumber() - 1, annot));				
			}
		} catch (PDFException x) {
			LicenseValidator.logThrowable(x);
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		// Keeps the handle attached to its point when the widget changes size.
		updateLocation();
	}
	
	/**
	 * Places the handle on its quad corner or edge midpoint in widget pixels, then shifts it by a
	 * cursor-dependent offset so the square sits on the correct side of that point.
	 */
	private void updateLocation() {
		PdfAnnotation annot = pageView.getAnnotation();
		if (!(annot instanceof Rotatable)) {
			return;
		}

		// The cursor is refreshed first because the offsets below are chosen from it.
		updateCursor();
		int offsetX = 0;
		int offsetY = 0;
		
		// Cursors are matched by reference against the predefined instances; with a 6-pixel
		// handle, NE shifts left by 5 so the right edge lands on the point, and W shifts up by 3
		// to center it vertically.
		if(getCursor() == Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)){
			offsetX = 1 - getWidth();
		}
		else if(getCursor() == Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR)){
			offsetX = 1 - getWidth();
			offsetY = 1 - getWidth();
		}
		else if(getCursor() == Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)){
			offsetY = 1 - getWidth();			
		}
		else if(getCursor() == Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)){
			offsetY = -getWidth() / 2;	
		}
		else if(getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)){
			offsetX = 1 - getWidth();
			offsetY = -getWidth() / 2;
		}
		else if(getCursor() == Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)){
			offsetY = 1 - getWidth();
			offsetX = -getWidth() / 2;	
		}
		else if(getCursor() == Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)){
			offsetX = -getWidth() / 2;	
		}		

		// Without quad points the handle keeps its current location.
		Point2D[] quad = ((Rotatable) annot).getPoints();
		if ((quad == null) || (quad.length <= 0)) {
			return;
		}
		// Corner handles read their quad point directly.
		if (position < quad.length) {
			Point2D loc = quad[position];
			// Points are made relative to the annotation origin and shifted by the widget border
			// before the widget transform maps them to pixels.
			int borderWidth = pageView.getBorderWidth();
			Point2D.Double newLoc = new Point2D.Double(loc.getX() - annot.getOrigin().getX() + borderWidth, loc.getY()
					- annot.getOrigin().getY() + borderWidth);
			pageView.getTransform().transform(newLoc, newLoc);
			setLocation(new Point((int) newLoc.getX() + offsetX, (int) newLoc.getY() + offsetY));
			return;
		}
		
		double x = 0;
		double y = 0;
		
		// edge handle.  Calc center of the edge.
		switch (position) {
		// For EDGE_N with quad[0] at (0, 0) and quad[1] at (100, 0), the handle centers on (50,
		// 0).
		case EDGE_N:
			x = (quad[0].getX() + quad[1].getX()) / 2;
			y = (quad[0].getY() + quad[1].getY()) / 2;
			break;
		case EDGE_E:
			x = (quad[1].getX() + quad[2].getX()) / 2;
			y = (quad[1].getY() + quad[2].getY()) / 2;
			break;
		case EDGE_S:
			x = (quad[2].getX() + quad[3].getX()) / 2;
			y = (quad[2].getY() + quad[3].getY()) / 2;
			break;
		case EDGE_W:
			x = (quad[3].getX() + quad[0].getX()) / 2;
			y = (quad[3].getY() + quad[0].getY()) / 2;
			break;
		}
		
		Point2D.Double newLoc = new Point2D.Double(x - annot.getOrigin().getX() + pageView.getBorderWidth(), y
				- annot.getOrigin().getY() + pageView.getBorderWidth());
		pageView.getTransform().transform(newLoc, newLoc);
		setLocation(new Point((int) newLoc.getX() + offsetX, (int) newLoc.getY() + offsetY));
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
	}

	@Override
	public void componentHidden(ComponentEvent arg0) {
	}

	/**
	 * Selection callback; repositions in case the selected annotation's geometry changed.
	 */
	@Override
	public void execute() {
		updateLocation();
	}

	// keeps the drag offset on the aspect ratio of the bounds at drag start
	private Point2D constrainToAspect(Point2D fixPt, Point2D pt2) {
		// Uses the widget's pixel bounds from press time; a 200 by 100 box gives an aspect of 0.5.
		double aspect = startBounds.getHeight() / startBounds.getWidth();
		int locX1 = (int) pt2.getX();
		int locY1 = (int) pt2.getY();
		int origX = (int) fixPt.getX();
		int origY = (int) fixPt.getY();

		int dragX = locX1 - origX;
		int dragY = locY1 - origY;

		// Each corner keeps the smaller proportional movement and derives the other axis from it;
		// for NW with aspect 0.5 and a drag of (-20, -4), -10 < -4 so dragX becomes -4 / 0.5 = -8,
		// giving (-8, -4).
		switch (position) {
		case CORNER_NW:
			if (aspect * dragX < dragY)
				dragX = (int) (dragY / aspect);
			else
				dragY = (int) (dragX * aspect);
			break;
		case CORNER_NE:
			if (-aspect * dragX < dragY)
				dragX = (int) (dragY / -aspect);
			else
				dragY = (int) (dragX * -aspect);
			break;
		case CORNER_SE:
			if (aspect * dragX > dragY)
				dragX = (int) (dragY / aspect);
			else
				dragY = (int) (dragX * aspect);
			break;
		case CORNER_SW:
			if (-aspect * dragX > dragY)
				dragX = (int) (dragY / -aspect);
			else
				dragY = (int) (dragX * -aspect);
			break;
		}
		// Edge positions have no case, so they return the point unchanged apart from truncating
		// the drag offset to whole units.
		return new Point2D.Double(fixPt.getX() + dragX, fixPt.getY() + dragY);
	}
	
	/**
	 * Minimum gap in display units between the moving and the fixed point on each axis.
	 */
	private static final int minGap = 3; 
	/**
	 * Each position keeps pt1 on its own side of pt2; for NW with pt2 at (100, 100), a pt1 of (99,
	 * 50) becomes (97, 50).
	 */
	private Point2D enforceMinSize(Point2D pt1, Point2D pt2) {
		double x = pt1.getX();
		double y = pt1.getY();
		
		switch (position) {
		case CORNER_NW:
		case EDGE_N:
			if (pt2.getX() - x < minGap) {
				x = pt2.getX() - minGap;
			}
			if (pt2.getY() - y < minGap) {
				y = pt2.getY() - minGap;
			}
			break;
		case CORNER_NE:
		case EDGE_E:
			if (x - pt2.getX() < minGap) {
				x = pt2.getX() + minGap;
			}
			if (pt2.getY() - y < minGap) {
				y = pt2.getY() - minGap;
			}
			break;
		case CORNER_SE:
		case EDGE_S:
			if (x - pt2.getX() < minGap) {
				x = pt2.getX() + minGap;
			}
			if (y - pt2.getY() < minGap) {
				y = pt2.getY() + minGap;
			}
			break;
		case CORNER_SW:
		case EDGE_W:
			if (pt2.getX() - x < minGap) {
				x = pt2.getX() - minGap;
			}
			if (y - pt2.getY() < minGap) {
				y = pt2.getY() + minGap;
			}
			break;
		}
		
		// When nothing is clamped the same object comes back, not a copy.
		if (pt1.getX() == x && pt1.getY() == y) {
			return pt1;
		}
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Maps the handle's direction vector to the nearest of eight resize cursors after turning it
	 * by the page rotation minus the getStrokeWidth() angle.
	 */
	private void updateCursor() {
		Point2D dir = getHandleDirection();
		
		// A page rotation of 0 is assumed when the annotation has no page.
		int rotation = pageView.getAnnotation().getPage() != null ? pageView.getAnnotation().getPage().getPageRotation() : 0;
		// With a page rotation of 90 and an angle of 0, EDGE_N's (0, -1) turns to (1, 0), which
		// gives 90 degrees and an E_RESIZE cursor.
		AffineTransform rotTx = AffineTransform.getRotateInstance(Math.toRadians(-pageView.getAnnotation().getStrokeWidth() + rotation));
		rotTx.transform(dir, dir);
		
		double angle = angleBetween(new Point2D.Double(0, 0), dir);
		
		// Each cursor covers a 45-degree sector centered on its direction, so north covers up to
		// 22.5 degrees and again from 337.5 degrees on.
		if (angle <= 45 / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		} else if (angle < (45 * 3) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		} else if (angle < (45 * 5) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		} else if (angle < (45 * 7) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
		} else if (angle < (45 * 9) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		} else if (angle < (45 * 11) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
		} else if (angle < (45 * 13) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		} else if (angle < (45 * 15) / 2d) {
			setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
		}
	}
	
	/**
	 * Directions use screen axes, with y growing downward, so north is (0, -1).
	 */
	private Point2D getHandleDirection() {
		if (position == EDGE_N) {
			return new Point2D.Double(0, -1);
		} else if (position == EDGE_W) {
			return new Point2D.Double(-1, 0);
		} else if (position == EDGE_E) {
			return new Point2D.Double(1, 0);
		} else if (position == EDGE_S) {
			return new Point2D.Double(0, 1);
		} else if (position == CORNER_NW) {
			return new Point2D.Double(-1, -1);
		} else if (position == CORNER_NE) {
			return new Point2D.Double(1, -1);
		} else if (position == CORNER_SE) {
			return new Point2D.Double(1, 1);
		} else if (position == CORNER_SW) {
			return new Point2D.Double(-1, 1);
		}
		// An unknown position gives (0, 0); angleBetween returns 270 for it, so such a handle gets
		// the west cursor.
		return new Point2D.Double(0, 0);
	}
	
	// clockwise angle in degrees from "up" (negative y) to the given point
	private double angleBetween(Point2D center, Point2D difference) {
        // Builds a right triangle between the center, the point and the point's projection onto
        // the center's vertical line.
        Point2D vertical = new Point2D.Double(center.getX(), difference.getY());
        
        double hypotenuse = center.distance(difference.getX(), difference.getY());
        double head = vertical.distance(difference.getX(), difference.getY());
        double perpendicular = center.distance(vertical.getX(), vertical.getY());
        
        // Law of cosines for the angle at the center between the vertical and the point; for (1,
        // -1) this gives acos(2 / (2 * sqrt 2)) = 45 degrees.
        double radians = Math.acos((Math.pow(hypotenuse, 2) + Math.pow(perpendicular, 2) - Math.pow(head, 2)) / (2 * hypotenuse * perpendicular));
        double degrees = Math.toDegrees(radians);
        
        // A zero vertical leg, as for a purely horizontal direction or a zero vector, divides by
        // zero and yields NaN, which is mapped to 90 for points right of center and 270 otherwise.
        if (Double.isNaN(degrees)) {
            if (difference.getX() > center.getX()) {
                degrees = 90;
            } else {
                degrees = 270;
            }
        }
        else {
            // Folds the 0 to 180 result into a clockwise 0 to 360 range by quadrant; straight up
            // comes out as 360, which updateCursor also treats as north.
            if (difference.getX() >= center.getX() && difference.getY() > center.getY()) {
                degrees = 180 - degrees;
            }
            else if (difference.getX() <= center.getX() && difference.getY() > center.getY()) {
                degrees = 180 + degrees;
            }
            else if (difference.getX() <= center.getX() && difference.getY() < center.getY()) {
                degrees = 360 - degrees;
            }
        }
        
        return degrees;
    }
	
	/**
	 * Editing needs both the document permission for this annotation and the handle being enabled.
	 */
	private boolean canEdit(){
		if(PermissionChecks.canEditAnnotation(pageView.getAnnotation(), viewer.getPermissions())){
			if(isEnabled()){
				return true;
			}			
		}
		return false;
	}


}
