package com.solvalio.annotation.ui;

import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.AnnotationEditor;
import com.solvalio.pdf.annotation.WrappedTextAnnotation;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.editing.TextAnnotationEditor;
import com.solvalio.graphics.PdfPage;
import com.solvalio.n.undo.PageBoxEdit;
import com.solvalio.n.undo.PointSwapCommand;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This small element is used to representing a movable part of an annotation
 * such as the corners of a rectangle.
 */
public class ResizeHandle2 extends JComponent implements MouseListener, MouseMotionListener {
	/** The annotation this handle is for. */
	protected AbstractWidget widget;
	/** The view this handle is for. */
	protected PdfViewerPanel viewer;
	/** The size of the resize handle. */
	public static final int HANDLE_SIZE = (int) (6 * PlatformUtils.getUiScale());
	/**
	 * Large handles are four times the normal size, both scaled by the UI scale.
	 */
	public static final int HANDLE_SIZE_LARGE = (int) (24 * PlatformUtils.getUiScale());
	// Used to offset the handle by being bigger than the size because of
	// alterations by the cursors
	public static final int HANDLE_OFFSET = 8;
	/** Mouse down location. */
	protected Point2D dragStart;
	/** The locator for this handle. */
	protected AnchorHandle locator;
	/** Used to see if we have actually made any changes to the annotation. */
	private Rectangle2D origBounds, origCropBox;
	/**
	 * Copies taken on press of the callout bounds, crop box and points; hasChanged compares
	 * against them and the undo edit restores them.
	 */
	private double[] origPoints;

	private boolean dragging = false;

	/**
	 * Creates a new resize handle.
	 * 
	 * @param component
	 *            The widget this handle is for.
	 * @param locator
	 *            The locator used to position the handle.
	 * @param cursor
	 *            A predefined cursor type. See Cursor
	 * @param viewer
	 *            The viewer.
	 */
	public ResizeHandle2(AbstractWidget component, AnchorHandle locator, int cursor, PdfViewerPanel viewer) {
		initialize(component, locator, Cursor.getPredefinedCursor(cursor), viewer);
	}

	/**
	 * Creates a new resize handle with the given cursor.
	 */
	public ResizeHandle2(AbstractWidget component, AnchorHandle locator, Cursor cursor, PdfViewerPanel viewer) {
		this.initialize(component, locator, cursor, viewer);
	}

	private void initialize(AbstractWidget component, AnchorHandle locator, Cursor cursor, PdfViewerPanel viewer) {
		widget = component;
		this.viewer = viewer;

		// Starts at the small size; paint switches to the large size when the viewer asks for
		// large handles.
		setSize(HANDLE_SIZE, HANDLE_SIZE);
		setCursor(cursor);
		setVisible(false);
		setFocusable(false);
		this.locator = locator;

		setLocation(getLocation());

		addMouseListener(this);
		addMouseMotionListener(this);
	}


	@Override
	public void paint(Graphics g) {
		if (isVisible()) {
			// Resizes only when the size no longer matches the current handle mode, avoiding a
			// resize on every paint.
			if (getWidth() != (ClientProperties.useLargeHandles(viewer) ? HANDLE_SIZE_LARGE : HANDLE_SIZE)) {
				setSize((ClientProperties.useLargeHandles(viewer) ? HANDLE_SIZE_LARGE : HANDLE_SIZE), (ClientProperties.useLargeHandles(viewer) ? HANDLE_SIZE_LARGE : HANDLE_SIZE));
			}

			// This is needed in case the resize handle was painted before the window was resized
			setLocation(getLocation());
						
			// XOR against white keeps the handle visible on both light and dark content.
			g.setXORMode(Color.white);
			if (!ClientProperties.useLargeHandles(viewer)) {
				g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
			} else {
				// The fill is offset by the cursor direction; cursors not listed draw nothing in
				// large mode.
				switch (getCursor().getType()) {

				case Cursor.CUSTOM_CURSOR:
					g.fillRect(HANDLE_OFFSET / 2, HANDLE_OFFSET / 2, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.NW_RESIZE_CURSOR:
					g.fillRect(0, 0, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.SW_RESIZE_CURSOR:
					g.fillRect(0, HANDLE_OFFSET, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.NE_RESIZE_CURSOR:
					g.fillRect(HANDLE_OFFSET, 0, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.SE_RESIZE_CURSOR:
					g.fillRect(HANDLE_OFFSET, HANDLE_OFFSET, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.W_RESIZE_CURSOR:
					g.fillRect(0, HANDLE_OFFSET / 2, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.E_RESIZE_CURSOR:
					g.fillRect(HANDLE_OFFSET, HANDLE_OFFSET / 2, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.S_RESIZE_CURSOR:
					g.fillRect(HANDLE_OFFSET / 2, HANDLE_OFFSET, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.N_RESIZE_CURSOR:
					g.fillRect(HANDLE_OFFSET / 2, 0, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;

				case Cursor.MOVE_CURSOR:
					g.fillRect(HANDLE_OFFSET / 2, HANDLE_OFFSET / 2, getWidth() - HANDLE_OFFSET, getHeight() - HANDLE_OFFSET);
					break;
				}
			}
		}
	}

	public void refreshLocation() {
		this.setLocation(getLocation());
	}

	/** Returns whether the user is allowed to modify this annotation. */
	protected boolean canInteract() {
		// Make sure we have rights to modify the annotation.

		if (PermissionChecks.canChangeAnnotation(widget.getAnnotation(), viewer.getPermissions())
				&& isEnabled()) {

			// Everything is ready for interaction.
			return true;
		}

		return false;
	}

	/** Forwards click event to the Annotation Component. */
	public void mouseClicked(MouseEvent e) {

		// Double left click on a callout handle edits text at the point; other clicks go to the
		// widget.
		if (locator instanceof CalloutHandle && widget instanceof CalloutAnnotationView) {
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				((CalloutAnnotationView) widget).editAtPoint(e);

			}

		} else {

			forwardEvent(e);
		}

	}

	/** Sets the locator's cursor, if it has one. */
	public void mouseEntered(MouseEvent e) {
		Cursor c = locator.getCursor();
		if (c != null) {
			setCursor(c);
		}
	}

	/** Does nothing. */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/** Starts tracking the drag. */
	public void mousePressed(MouseEvent e) {
		// Popup triggers are forwarded before the permission check, so menus still work on
		// read-only annotations.
		if (e.isPopupTrigger()) {
			forwardEvent(e);
		}
		// Make sure we have rights to modify the annotation.
		if (!canInteract()) {
			return;
		}

		// Forge ahead.
		if (SwingUtilities.isLeftMouseButton(e)) {
			dragging = true;

			if (widget.getAnnotation() instanceof CalloutAnnotation) {
				if (widget instanceof AnnotationEditor) {
					// Pending typed text is applied first so the undo snapshot below includes it.
					try {
						((TextAnnotationEditor) ((AnnotationEditor) widget).getTextEditor()).applyText();
					} catch (PDFException e1) {
						e1.printStackTrace();
					}
				}

				CalloutAnnotation ann = (CalloutAnnotation) widget.getAnnotation();
				// Cloned so later edits to the live annotation cannot alter the snapshot.
				origBounds = (Rectangle2D) ann.getBounds().clone();
				origCropBox = (Rectangle2D) ann.getRectBounds().clone();
				origPoints = ann.getRectInsets().clone();
			}

			if (widget.getAnnotation() instanceof WrappedTextAnnotation) {
				// Assumes the locator is a ControlPointHandle for wrapped text; any other locator
				// throws ClassCastException.
				dragStart = ((ControlPointHandle) locator).getPointLocation();
			}

		}
	}

	/** Stops tracking the drag. */
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			forwardEvent(e);
		}
		// Make sure we have rights to modify the annotation.
		if (!canInteract()) {
			return;
		}

		// Forge ahead.
		if (SwingUtilities.isLeftMouseButton(e)) {
			dragging = false;

			// hasChanged reads the snapshots from mousePressed; they are only set for callouts
			// pressed with the left button.
			if (widget.getAnnotation() instanceof CalloutAnnotation && hasChanged(((CalloutAnnotation) widget.getAnnotation()))) {
				PageBoxEdit pageBoxEdit = new PageBoxEdit((CalloutAnnotation) widget.getAnnotation(), origBounds, origCropBox, origPoints, viewer);
				if (viewer instanceof NotesViewer)
					((NotesViewer) viewer).getUndoManager().registerEdit(pageBoxEdit);

				PdfPage page = (PdfPage) widget.getPage();
				if (page != null) {
					// Event type 12 is passed through to the viewer as a page change for this
					// annotation.
					DocumentEvent pageEvent = new DocumentEvent(null, 12, page.getPageIndex(), widget.getAnnotation());
					viewer.documentChanged(pageEvent);
				}
			}

			// If a point was dragged and a change made, fire undo command
			if (widget.getAnnotation() instanceof WrappedTextAnnotation && !StringUtil.pointsEqual(((ControlPointHandle) locator).getPointLocation(), dragStart)) {
				PointSwapCommand pointSwapCommand = new PointSwapCommand((WrappedTextAnnotation) widget.getAnnotation(), ((ControlPointHandle) locator).getPointIndex(), dragStart, viewer);
				// Register the undoable event for our notesviewer
				// that listens for undoable events
				if (viewer instanceof NotesViewer)
					((NotesViewer) viewer).getUndoManager().registerEdit(pointSwapCommand);

				// We've moved a point
				PdfPage page = (PdfPage) widget.getPage();
				if (page != null) {
					DocumentEvent pageEvent = new DocumentEvent(null, 12, page.getPageIndex(), widget.getAnnotation());
					viewer.documentChanged(pageEvent);
				}
			}

			widget.refresh();
		}
	}

	/**
	 * @param callout
	 * @return True if anything has changed
	 */
	private boolean hasChanged(CalloutAnnotation callout) {
		// Any difference in bounds, crop box, point count or a single coordinate counts as a
		// change.
		if (!origBounds.equals(callout.getBounds()))
			return true;
		if (!origCropBox.equals(callout.getRectBounds())) {
			return true;
		}
		double[] points = callout.getRectInsets();
		if (points.length != origPoints.length)
			return true;
		for (int x = 0; x < points.length; x++) {
			if (points[x] != origPoints[x])
				return true;
		}
		return false;
	}

	/** Manipulates the locator. */
	public void mouseDragged(MouseEvent e) {
		// Make sure we have rights to modify the annotation.
		if (!canInteract()) {
			return;
		}

		if (dragging) {
			moveHandle(e.getPoint());
		}
	}

	/**
	 * This will move the resize handle across the page and call setAnchorPoint
	 * which the resize handle can respond to as necessary
	 * 
	 * @param loc - new location
	 */
	protected void moveHandle(Point loc) {
		// need to translate loc to parent's coord system
		Point parentLoc = getLocation();
		Point componentLoc = widget.getLocation();
		// The event point is relative to this handle; adding the handle and widget offsets puts it
		// in the widget parent's space.
		loc.translate(parentLoc.x, parentLoc.y);
		loc.translate(componentLoc.x, componentLoc.y);

		// should only move the point if within bounds
		if (locator.isInside(loc)) {
			locator.setAnchorPoint(loc);
			widget.getAnnotation().recomputeAppearance();
			widget.repaint();
		}
	}

	/** Does nothing. */
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * The location always comes from the locator's anchor, so setLocation(getLocation()) re-syncs
	 * the handle after layout changes.
	 */
	public Point getLocation() {
		return new Point((int) locator.getAnchorPoint().getX(), (int) locator.getAnchorPoint().getY());
	}

	/**
	 * This will forward the event on to the component that was passed in
	 */
	private void forwardEvent(MouseEvent evt) {
		// need to correct coordinates
		MouseEvent baseEvent = SwingUtilities.convertMouseEvent(this, evt, widget);
		widget.dispatchEvent(baseEvent);
	}
}
