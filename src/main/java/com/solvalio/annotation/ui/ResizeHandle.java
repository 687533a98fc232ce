/*
 * A small square Swing component placed on an annotation widget as a drag handle, whose cursor
 * type decides its role: an edge or corner resize, a move, or a centred custom handle. A left
 * press records the pointer in screen coordinates and the widget's bounds; each drag computes the
 * new bounds from those saved values, optionally holding the aspect ratio, and clamps them to the
 * page edges and a minimum size. A left release records an undo step and sends a document change
 * event. The handle follows the widget through componentResized and paints itself as an XOR-filled
 * square.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.ChangeAnnotationsCommand;
import com.solvalio.n.undo.EditAction;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ResizeHandle extends JComponent implements MouseListener, MouseMotionListener, ComponentListener {
	protected AbstractWidget pageView;
	protected PdfViewerPanel viewer;

	/**
	 * Handle side lengths in pixels, scaled by the UI scale; LARGE_SIZE is used whenever isFlagR
	 * holds for the viewer.
	 */
	public static final int SIZE = (int) (6 * PlatformUtils.getUiScale());
	public static final int LARGE_SIZE = (int) (24 * PlatformUtils.getUiScale());
	/**
	 * Inset applied in large mode: the painted square is this much smaller than the component.
	 */
	public static final int OFFSET = 8;

	/**
	 * Running total of how far a move drag shifted the selection, passed to the move undo command
	 * on release.
	 */
	private int dragX = 0;
	private int dragY = 0;
	/**
	 * Press position in screen coordinates. Screen space is used because the handle itself is
	 * relocated while the widget resizes, so a handle-local point would drift mid-drag.
	 */
	protected Point dragOrigin;
	protected Rectangle originalBounds;
	protected boolean dragging = false;

	/**
	 * Lowest a user can size an annotation
	 */
	private final static int MIN_SIZE = 10;

	/**
	 * Starts hidden and non-focusable, and listens to the widget so a resize moves the handle with
	 * it.
	 */
	public ResizeHandle(AbstractWidget pagePanel, int cursorType, PdfViewerPanel viewer) {
		this.pageView = pagePanel;
		this.viewer = viewer;
		setSize(SIZE, SIZE);
		setCursor(Cursor.getPredefinedCursor(cursorType));
		setVisible(false);
		setFocusable(false);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		this.pageView.addComponentListener(this);
	}

	public ResizeHandle(AbstractWidget pagePanel, Cursor cursor, PdfViewerPanel viewer) {
		this.pageView = pagePanel;
		this.viewer = viewer;
		setSize(SIZE, SIZE);
		setCursor(cursor);
		setVisible(false);
		setFocusable(false);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);

		this.pageView.addComponentListener(this);
	}

	/**
	 * Forward MouseEvents to our parent component
	 */
	public void mouseClicked(MouseEvent e) {
		forwardEvent(e);
	}

	/**
	 * Converts the event into the widget's coordinate space before dispatching, so the widget's
	 * own listeners see positions relative to themselves.
	 */
	protected void forwardEvent(MouseEvent e) {
		MouseEvent event = SwingUtilities.convertMouseEvent(this, e, pageView);
		pageView.dispatchEvent(event);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		// Popup triggers are forwarded before the permission check, so a context menu still opens
		// on an annotation the user may not edit.
		if (e.isPopupTrigger()) {
			forwardEvent(e);
		}

		if (!isActive())
			return;

		if (SwingUtilities.isLeftMouseButton(e)) {
			dragging = false;
			if (this.getCursor().getType() == Cursor.MOVE_CURSOR) {
				// A move with no net motion records nothing.
				if (dragX != 0 || dragY != 0) {
					Vector annotations = viewer.getAnnotationSelection().getSelection();
					// The command gets a shallow copy of the selection vector, so it keeps the
					// annotations selected at release even if the selection vector changes later.
					ChangeAnnotationsCommand moveEdit = new ChangeAnnotationsCommand((Vector) annotations.clone(), dragX,
							dragY, viewer);
					if (viewer instanceof NotesViewer) {
						((NotesViewer) viewer).getUndoManager().record(moveEdit);
					}

					for (int i = 0; i < annotations.size(); i++) {
						PdfPage page = (PdfPage) ((AbstractWidget) annotations.get(i)).getPage();
						if (page != null) {
							viewer.documentChanged(new DocumentEvent(null, 12,
									page.getPageIndex(), ((AbstractWidget) annotations.get(i)).getAnnotation()));
						}
					}
				}
			} else {
				// Compared with the bounds captured at press; a click without resizing records no
				// undo step and fires no change.
				if (originalBounds != null && !originalBounds.equals(pageView.getBounds())) {
					EditAction undoable = new EditAction(pageView.getAnnotation(), originalBounds, viewer);

					if (viewer instanceof NotesViewer) {
						((NotesViewer) viewer).getUndoManager().record(undoable);
					}

					if (pageView instanceof WidgetComponent) {
						((WidgetComponent)pageView).recomputeAppearanceAndRepaint();
					}

					PdfPage page = (PdfPage) pageView.getPage();
					if (page != null) {
						viewer.documentChanged(
								new DocumentEvent(null, 12, page.getPageIndex(), pageView.getAnnotation()));
					}
				}
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			forwardEvent(e);
		}

		if (!isActive())
			return;

		if (SwingUtilities.isLeftMouseButton(e)) {
			dragging = true;

			// Calls applyText on an open text editor before the drag starts; a PDFException is
			// only printed and the drag still begins.
			if (pageView instanceof AnnotationEditor && ((AnnotationEditor) pageView).getTextEditor() instanceof TextAnnotationEditor) {
				try {
					((TextAnnotationEditor) ((AnnotationEditor) pageView).getTextEditor()).applyText();
				} catch (PDFException pdfe) {
					pdfe.printStackTrace();
				}
			}

			// Remember the location that the user dragged so we can calculate
			// how much to scale the component at that point
			Point location = getLocationOnScreen();
			dragOrigin = e.getPoint();
			dragOrigin.translate(location.x, location.y);
			// Saved once per press. Every drag event rebuilds the bounds from this plus the total
			// pointer delta, so rounding never adds up across events.
			originalBounds = pageView.getBounds();
			dragY = 0;
			dragX = 0;
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (!isActive())
			return;

		if (!dragging)
			return;

		Point location = getLocationOnScreen();

		Point dragPoint = e.getPoint();
		dragPoint.translate(location.x, location.y);

		// How much the mouse dragged
		int dx = dragPoint.x - dragOrigin.x;
		int dy = dragPoint.y - dragOrigin.y;

		int curType = getCursor().getType();

		// Keeps the original height/width ratio on corner drags by shortening whichever delta
		// overshoots it. Example for SE with 100x50 bounds (slope 0.5): dx=40, dy=10 gives
		// 0.5*40=20 > 10, so dx becomes 10/0.5=20 and the result is 120x60. Edge handles are not
		// affected.
		if(isConstrainedDrag(e)) {
			double slope = (double)originalBounds.height / originalBounds.width;
			switch(curType){
				case Cursor.SW_RESIZE_CURSOR:
					if(-slope * dx > dy) {
						dx = (int) (dy / -slope);
					} else {
						dy = (int) (dx * -slope);
					}
					break;
				case Cursor.SE_RESIZE_CURSOR:
					if(slope * dx > dy) {
						dx = (int)(dy / slope);
					} else {
						dy = (int)(dx * slope);
					}
					break;
				case Cursor.NW_RESIZE_CURSOR:
					if(slope * dx < dy) {
						dx = (int)(dy / slope);
					} else {
						dy = (int)(dx * slope);
					}
					break;
				case Cursor.NE_RESIZE_CURSOR:
					if(-slope * dx < dy){
						dx = (int)(dy / -slope);
					} else {
						dy = (int) (dx * -slope);
					}
					break;
			}
		}

		Rectangle bounds = pageView.getBounds();
		// Edges on the left or top move the origin and shrink the size by the same clamped delta,
		// so the opposite edge stays put; right and bottom edges change only the size.
		switch (curType) {
			case Cursor.NW_RESIZE_CURSOR:
				bounds.x = originalBounds.x + clampXDelta(dx);
				bounds.y = originalBounds.y + clampYDelta(dy);
				bounds.width = originalBounds.width - clampXDelta(dx);
				bounds.height = originalBounds.height - clampYDelta(dy);
				break;
			case Cursor.N_RESIZE_CURSOR:
				bounds.y = originalBounds.y + clampYDelta(dy);
				bounds.height = originalBounds.height - clampYDelta(dy);
				break;
			case Cursor.NE_RESIZE_CURSOR:
				bounds.width = originalBounds.width + clampWidthDelta(dx);
				bounds.y = originalBounds.y + clampYDelta(dy);
				bounds.height = originalBounds.height - clampYDelta(dy);
				break;
			case Cursor.W_RESIZE_CURSOR:
				bounds.x = originalBounds.x + clampXDelta(dx);
				bounds.width = originalBounds.width - clampXDelta(dx);
				break;
			case Cursor.MOVE_CURSOR:
				// Move drags shift the whole selection through the selection controller instead of
				// editing these bounds; the returned step is added to dragX and dragY for the undo
				// record.
				Point newbounds = ((SelectionController) viewer.getAnnotationSelection()).moveSelection(e.getX(), e.getY(), false, pageView);
				dragX += newbounds.getX();
				dragY += newbounds.getY();
				break;
			case Cursor.E_RESIZE_CURSOR:
				bounds.width = originalBounds.width + clampWidthDelta(dx);
				break;
			case Cursor.SW_RESIZE_CURSOR:
				bounds.x = originalBounds.x + clampXDelta(dx);
				bounds.width = originalBounds.width - clampXDelta(dx);
				bounds.height = originalBounds.height + clampHeightDelta(dy);
				break;
			case Cursor.SE_RESIZE_CURSOR:
				bounds.width = originalBounds.width + clampWidthDelta(dx);
				bounds.height = originalBounds.height + clampHeightDelta(dy);
				break;
			case Cursor.S_RESIZE_CURSOR:
				bounds.height = originalBounds.height + clampHeightDelta(dy);
				break;
		}

		// Bounds are pushed only on real change, and never for a move.
		if(curType != Cursor.MOVE_CURSOR) {
			if(!bounds.equals(pageView.getBounds())) {
				pageView.setBoundsAndTransform(bounds);
			}
		}
		pageView.repaint();
	}

	private boolean isConstrainedDrag(MouseEvent e) {
		// Shape annotation views always keep their ratio; other views only while Shift is held.
		return e.isShiftDown() || pageView instanceof ShapeAnnotationView;
	}

	/**
	 * Limits a right-edge delta so the edge stays within the parent's width, then raises it so the
	 * width stays at least MIN_SIZE plus both borders. The minimum is applied last, so it wins
	 * when both limits clash. Example: width 30, border 2 (minimum 14), dx=-20 would leave 10, so
	 * dx becomes -16 and the width 14.
	 */
	protected int clampWidthDelta(int dx) {
		// Check to make sure they are not beyond the right edge of the page
		if (originalBounds.getMaxX() + dx > pageView.getParent().getBounds().width) {
			dx = (int) (pageView.getParent().getBounds().width - originalBounds.getMaxX());
		}

		// Check for min size
		if (originalBounds.width + dx < MIN_SIZE + (2 * pageView.getBorderWidth())) {
			dx = MIN_SIZE + (2 * pageView.getBorderWidth()) - originalBounds.width;
		}
		return dx;
	}

	/**
	 * Left-edge delta: the new x may not go below 0, and width minus dx must stay at or above the
	 * minimum, with the minimum checked last.
	 */
	protected int clampXDelta(int dx) {
		// Check to make sure they are not beyond the left edge of the page
		if (originalBounds.x + dx < 0)
			dx = -originalBounds.x;

		// Check for min size
		if (originalBounds.width - dx < MIN_SIZE + (2 * pageView.getBorderWidth())) {
			dx = originalBounds.width - MIN_SIZE - (2 * pageView.getBorderWidth());
		}
		return dx;
	}

	/**
	 * Top-edge counterpart of clampXDelta, applied to y and height.
	 */
	protected int clampYDelta(int dy) {
		// Check to make sure they are not beyond the top edge of the page
		if (originalBounds.y + dy < 0) {
			dy = -originalBounds.y;
		}

		// Check for min size
		if (originalBounds.height - dy < MIN_SIZE + (2 * pageView.getBorderWidth())) {
			dy = originalBounds.height - MIN_SIZE - (2 * pageView.getBorderWidth());
		}
		return dy;
	}

	/**
	 * Bottom-edge counterpart of clampWidthDelta, bounded by the parent's height.
	 */
	protected int clampHeightDelta(int dy) {
		// Check to make sure they are not beyond the bottom edge of the page
		if (originalBounds.getMaxY() + dy > pageView.getParent().getBounds().height) {
			dy = (int) (pageView.getParent().getBounds().height - originalBounds.getMaxY());
		}

		// Check for min size
		if (originalBounds.height + dy < MIN_SIZE + (2 * pageView.getBorderWidth())) {
			dy = MIN_SIZE + (2 * pageView.getBorderWidth()) - originalBounds.height;
		}
		return dy;
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		updateLocation();
	}

	/**
	 * Places the handle on the widget according to its role; right and bottom handles sit one
	 * pixel past the edge. The handle is always sized square, so getWidth also serves as its
	 * height. NW and MOVE handles have no case and keep their current location.
	 */
	protected void updateLocation() {
		switch (getCursor().getType()) {
			case (Cursor.CUSTOM_CURSOR):
				// moved 1/2 in either direction
				setLocation((pageView.getWidth() / 2) - (getWidth() / 2), (pageView.getHeight() / 2) - (getHeight() / 2));
				break;
			case (Cursor.N_RESIZE_CURSOR):
				// moved 1/2 width
				setLocation((pageView.getWidth() - getWidth()) / 2, 0);
				break;
			case (Cursor.NE_RESIZE_CURSOR):
				setLocation(pageView.getWidth() - getWidth() + 1, 0);
				break;
			case (Cursor.W_RESIZE_CURSOR):
				// moved 1/2 height
				setLocation(0, (pageView.getHeight() - getWidth()) / 2);

				break;
			case (Cursor.E_RESIZE_CURSOR):
				setLocation(pageView.getWidth() - getWidth() + 1, (pageView.getHeight() - getWidth()) / 2);
				break;
			case (Cursor.SW_RESIZE_CURSOR):
				setLocation(0, pageView.getHeight() - getWidth() + 1);
				break;
			case (Cursor.SE_RESIZE_CURSOR):
				setLocation(pageView.getWidth() - getWidth() + 1, pageView.getHeight() - getWidth() + 1);
				break;
			case (Cursor.S_RESIZE_CURSOR):
				setLocation((pageView.getWidth() - getWidth()) / 2, pageView.getHeight() - getWidth() + 1);
				break;
		}
	}

	public void paint(Graphics g) {
		if (!isVisible())
			return;

		// Keeps the size in step with isFlagR at paint time and relocates the handle whenever the
		// size changed.
		if (this.getWidth() != (ClientProperties.isFlagR(viewer) ? LARGE_SIZE : SIZE)) {
			this.setSize(ClientProperties.isFlagR(viewer) ? LARGE_SIZE : SIZE, ClientProperties.isFlagR(viewer) ? LARGE_SIZE : SIZE);
			updateLocation();
		}

		g.setColor(Color.black);
		// XOR drawing keeps the square visible over both light and dark page content.
		g.setXORMode(Color.white);

		if (!ClientProperties.isFlagR(viewer)) {
			g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		} else {
			switch (getCursor().getType()) {
				case (Cursor.CUSTOM_CURSOR):
					int xOffset = 0;
					int yOffset = 0;
					// Handles with anchor 1 or 2 shift by OFFSET, except on an axis where their
					// location is within LARGE_SIZE of the widget's origin.
					if (getAnchor() == 2 || getAnchor() == 1) {
						xOffset = getLocation().getX() <= LARGE_SIZE ? 0 : OFFSET;
						yOffset = getLocation().getY() <= LARGE_SIZE ? 0 : OFFSET;
					}
					g.fillRect(xOffset, yOffset, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.NW_RESIZE_CURSOR):
					g.fillRect(0, 0, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.N_RESIZE_CURSOR):
					// moved 1/2 width
					g.fillRect(OFFSET / 2, 0, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.NE_RESIZE_CURSOR):
					g.fillRect(OFFSET, 0, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.W_RESIZE_CURSOR):
					// moved 1/2 height
					g.fillRect(0, OFFSET / 2, getWidth() - OFFSET, getHeight() - OFFSET);

					break;
				case (Cursor.E_RESIZE_CURSOR):
					g.fillRect(OFFSET, OFFSET / 2, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.SW_RESIZE_CURSOR):
					g.fillRect(0, OFFSET, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.SE_RESIZE_CURSOR):
					g.fillRect(OFFSET, OFFSET, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.S_RESIZE_CURSOR):
					g.fillRect(OFFSET / 2, OFFSET, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
				case (Cursor.MOVE_CURSOR):
					g.fillRect(OFFSET / 2, OFFSET / 2, getWidth() - OFFSET, getHeight() - OFFSET);
					break;
			}
		}
	}

	/**
	 * Used for anchoring the handles to the correct part of the annotation.
	 */

	protected int getAnchor() {
		// Returns 0 here, so a custom handle of this class paints at 0,0 in large mode.
		return 0;
	}

	protected boolean isActive(){
		// Resizing and moving need both edit permission on the annotation for this document and an
		// enabled handle.
		return PermissionChecks.canEditAnnotation(pageView.getAnnotation(), viewer.getDocument()) && isEnabled();
	}
}
