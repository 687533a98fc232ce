/*
 * Lets a user move an annotation view, together with the rest of the current selection, by
 * dragging it with the first mouse button, and manages the resize handles that sit as child
 * components of that view. A press records the start point and clears the offsets. Each drag asks
 * the selection controller to move the selection and adds up the distance it reports. A non-popup
 * release after a real move can turn that total into one undoable ChangeAnnotationsCommand plus
 * change events. The press, move and offset fields are shared by these three callbacks, and no
 * events arrive until attachListeners has registered the handler.
 */
package com.solvalio.annotation.ui;

import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.ChangeAnnotationsCommand;
import com.solvalio.ui.toolhosts.ViewerToolbarHost;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.CircleAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class DragHandler implements MouseListener, MouseMotionListener {
	protected AbstractWidget pageView;
	/**
	 * Set by a qualifying first-button press and cleared on a non-popup release; drags are ignored
	 * while it is false.
	 */
	protected boolean pressed = false;
	/**
	 * Press point in the view's own coordinates; each drag measures its translation from this
	 * point, not from the previous drag event.
	 */
	protected int pressX;
	protected int pressY;
	/**
	 * Running totals of what moveSelection returned during the current drag, reset on each
	 * qualifying press and handed to the undo command on release.
	 */
	protected int offsetX;
	protected int offsetY;
	/**
	 * True once a drag has actually called moveSelection; a press and release without one records
	 * no edit.
	 */
	protected boolean moved = false;
	/**
	 * Decides both whether a press can start a drag and whether setHandlesVisible(true) makes the
	 * handles visible.
	 */
	private boolean handlesEnabled = true;
	protected PdfViewerPanel viewerContext;
	/**
	 * Last state applied by setHandlesShown and read only there to skip repeated calls; initialize
	 * resets it to false.
	 */
	private boolean handlesVisible;

	/**
	 * Only stores its arguments; the handler receives no mouse events until attachListeners is
	 * called.
	 */
	public DragHandler(AbstractWidget pageView, PdfViewerPanel viewerContext) {
		this.pageView = pageView;
		this.viewerContext = viewerContext;
	}

	public void attachListeners() {
		// The view is made non-focusable, so clicking it does not take keyboard focus.
		pageView.setFocusable(false);
		pageView.addMouseListener(this);
		pageView.addMouseMotionListener(this);
	}

	/**
	 * Puts the handler into its starting state: nothing pressed or moved, dragging enabled and
	 * no handles shown yet. Listeners and handles are attached separately.
	 */
	public void initialize() {
		pressed = false;
		moved = false;
		offsetX = 0;
		offsetY = 0;
		handlesEnabled = true;
		handlesVisible = false;
	}

	/**
	 * The whole bounds of the view act as the move handle: the handler listens to the view itself.
	 */
	public void addBoundsHandles() {
		attachListeners();
	}

	/**
	 * Adds the corner resize handles (eight shape handles for resizable types).
	 */
	public void addCornerHandles() {
		addHandles();
	}

	/**
	 * Adds the corner and edge handles, visible as far as handles are enabled.
	 */
	public void showHandles() {
		addHandles();
		addEdgeHandles();
		setHandlesVisible(true);
	}

	/**
	 * Whether a press with the first button starts moving the view. The handles keep their
	 * visibility; setHandlesEnabled also shows or hides them.
	 */
	public void setDraggable(boolean draggable) {
		handlesEnabled = draggable;
	}

	public void addHandles() {
		// When PlatformUtils.isPdfStudio() is true, a locked annotation gets no handles unless its
		// view is a WidgetComponent; addEdgeHandles applies the same test.
		if (PlatformUtils.isPdfStudio() && pageView.getAnnotation().isLocked() && !(pageView instanceof WidgetComponent))
			return;

		// Circle, square and Annotation types get eight handles of the other ResizeHandle class,
		// given indexes 0 to 7 and no location here; every other type gets four corner handles
		// positioned below.
		if (isResizableType()) {
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 0));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 1));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 3));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 2));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 4));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 5));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 6));
			pageView.add(new com.solvalio.pdf.ui.ResizeHandle(viewerContext, pageView, 7));
		} else {
			// Corners: type 6 at the origin, 4 bottom left, 5 bottom right, 7 top right;
			// subtracting SIZE keeps each handle inside the view's bounds.
			addHandle(0, 0, 6);

			addHandle(0, pageView.getHeight() - ResizeHandle.SIZE, 4);

			addHandle(pageView.getWidth() - ResizeHandle.SIZE, pageView.getHeight() - ResizeHandle.SIZE, 5);

			addHandle(pageView.getWidth() - ResizeHandle.SIZE, 0, 7);
		}
	}

	public void addEdgeHandles() {
		if (PlatformUtils.isPdfStudio() && pageView.getAnnotation().isLocked() && !(pageView instanceof WidgetComponent))
			return;

		// Resizable types already received their eight handles in addHandles, so edge handles are
		// added only for the other types.
		if (isResizableType())
			return;

		// Edge midpoints: type 10 left, 8 top, 11 right, 9 bottom. Integer division drops the
		// half, so an odd difference such as 41 places the handle at 20, half a pixel nearer the
		// top or left.
		addHandle(0, (pageView.getHeight() - ResizeHandle.SIZE) / 2, 10);

		addHandle((pageView.getWidth() - ResizeHandle.SIZE) / 2, 0, 8);

		addHandle(pageView.getWidth() - ResizeHandle.SIZE, (pageView.getHeight() - ResizeHandle.SIZE) / 2, 11);

		addHandle((pageView.getWidth() - ResizeHandle.SIZE) / 2, pageView.getHeight() - ResizeHandle.SIZE, 9);
	}

	/**
	 * Places a handle at view-relative coordinates and returns it so the caller can adjust it
	 * further.
	 */
	public ResizeHandle addHandle(int x, int y, int type) {
		ResizeHandle handle = new ResizeHandle(pageView, type, viewerContext);
		handle.setLocation(x, y);
		pageView.add(handle);
		return handle;
	}

	/**
	 * Handles built on an AnchorHandle are given no location by this method or by addTypedHandle.
	 */
	public ResizeHandle2 addCursorHandle(AnchorHandle handle, Cursor cursor) {
		ResizeHandle2 h = new ResizeHandle2(pageView, handle, cursor, viewerContext);
		pageView.add(h);
		return h;
	}

	public void addTypedHandle(AnchorHandle handle, int type) {
		ResizeHandle2 h = new ResizeHandle2(pageView, handle, type, viewerContext);
		pageView.add(h);
	}

	public ResizeHandle addPositionedHandle(int x, int y, Cursor cursor, int type) {
		ResizeMouseHandler handle = new ResizeMouseHandler(pageView, cursor, viewerContext, type);
		handle.setLocation(x, y);
		pageView.add(handle);
		return handle;
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	protected void showPopupMenu(MouseEvent e) {
		// A popup on an unselected view replaces the selection with just that view; on an already
		// selected view the whole multi-selection is kept.
		if (!viewerContext.getAnnotationSelection().isSelected(pageView)) {
			viewerContext.getAnnotationSelection().clearSelection();
			viewerContext.getAnnotationSelection().select(pageView);
		}

		// The menu appears only when the view reports itself highlighted, but the selection change
		// above happens either way.
		if (pageView.isHighlighted())
			((ViewerToolbarHost) viewerContext.getCommentsPanel()).getViewerModel().getPopupMenu().show(pageView, e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		// Popups are checked on both press and release because isPopupTrigger is true on press on
		// some platforms and on release on others.
		if (arg0.isPopupTrigger()) {
			if (((ViewerToolbarHost) viewerContext.getCommentsPanel()).getViewerModel().isEnabled())
				showPopupMenu(arg0);
		} else {
			if (moved) {

				Vector selected = viewerContext.getAnnotationSelection().getSelected();

				boolean canUndo = false;
				// canUndo becomes true at the first selected entry that is not a
				// TextMarkupAnnotation and whose annotation returns false from supportsReply; if
				// no entry passes, the drag leaves no undo edit and fires no events.
				for (int i = 0; i < selected.size(); i++) {
					if (!(selected.get(i) instanceof TextMarkupAnnotation)) {
						if (!((AbstractWidget) selected.get(i)).getAnnotation().supportsReply()) {
							canUndo = true;
							break;
						}
					}
				}

				if (canUndo) {
					// The command gets a shallow copy of the selection, so later selection changes
					// do not alter the recorded set, plus the total offset; a drag that moved 5
					// right and 2 up ends with (5, -2).
					ChangeAnnotationsCommand ca = new ChangeAnnotationsCommand((Vector) selected.clone(), offsetX,
							offsetY, viewerContext);
					((NotesViewer) viewerContext).getUndoManager().addEdit(ca);

					for (int i = 0; i < selected.size(); i++) {
						// One change event is fired per selected view whose page is known; views
						// without a page are skipped.
						PdfPage annotPage = ((PdfPage) ((AbstractWidget) selected.get(i)).getPage());
						if (annotPage != null)
							viewerContext
									.documentChanged(new DocumentEvent(null, 17,
											annotPage.getPageIndex(), ((AbstractWidget) selected.get(i)).getAnnotation()));
					}
				}
			}
			// Reset only on a non-popup release; a popup release leaves pressed and moved as they
			// were.
			moved = false;
			pressed = false;
		}

	}

	@Override
	public void mousePressed(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			if (((ViewerToolbarHost) viewerContext.getCommentsPanel()).getViewerModel().isEnabled())
				showPopupMenu(evt);
		} else if (evt.getButton() == MouseEvent.BUTTON1 && handlesEnabled && PermissionChecks.canChangeAnnotation(pageView.getAnnotation(), viewerContext.getDocument())) {
			pressed = true;
			moved = false;
			pressX = evt.getPoint().x;
			pressY = evt.getPoint().y;
			offsetY = 0;
			offsetX = 0;
		}
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		if (pressed) {
			// Nothing moves while the selection controller reports a press point of its own, and
			// moved then stays false.
			if (!((SelectionController) viewerContext.getAnnotationSelection()).hasPressPoint()) {
				moved = true;

				// Example: a press at (10, 10) and a drag event at (15, 12) request a move of (5,
				// 2) measured from the press point.
				int translateX = evt.getPoint().x - pressX;
				int translateY = evt.getPoint().y - pressY;

				Point move = ((SelectionController) viewerContext.getAnnotationSelection()).moveSelection(translateX,
						translateY, false, pageView);

				// The offsets add up the Point returned by moveSelection, not the requested
				// translation.
				offsetX += move.x;
				offsetY += move.y;
				
				pageView.repaint();
			}

		}
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	public void setHandlesVisible(boolean b) {
		// Showing sets each handle's visibility to handlesEnabled, so disabled handles stay
		// hidden, while hiding forces every handle invisible; all three handle classes are matched
		// and handlesVisible is not updated here.
		if (b) {
			for (int i = 0; i < pageView.getComponentCount(); i++) {
				if (pageView.getComponent(i) instanceof ResizeHandle
						|| pageView.getComponent(i) instanceof ResizeHandle2
						|| pageView.getComponent(i) instanceof com.solvalio.pdf.ui.ResizeHandle) {
					pageView.getComponent(i).setVisible(handlesEnabled);
				}
			}
			pageView.repaint();
		} else {
			for (int i = 0; i < pageView.getComponentCount(); i++) {
				if (pageView.getComponent(i) instanceof ResizeHandle
						|| pageView.getComponent(i) instanceof ResizeHandle2
						|| pageView.getComponent(i) instanceof com.solvalio.pdf.ui.ResizeHandle) {
					pageView.getComponent(i).setVisible(false);
				}
			}
			pageView.repaint();
		}

	}

	public void setHandlesEnabled(boolean b) {
		handlesEnabled = b;
		// Enables and shows the handles together, or disables and hides them, and the new flag
		// also decides whether a later press can start a drag.
		for (int i = 0; i < pageView.getComponentCount(); i++) {
			if (pageView.getComponent(i) instanceof ResizeHandle
					|| pageView.getComponent(i) instanceof ResizeHandle2
					|| pageView.getComponent(i) instanceof com.solvalio.pdf.ui.ResizeHandle) {
				pageView.getComponent(i).setEnabled(handlesEnabled);
				pageView.getComponent(i).setVisible(handlesEnabled);
			}
		}
		pageView.repaint();
	}

	public void setHandlesShown(boolean shown) {
		// Acts only when the requested state differs from the last one recorded, so right after
		// initialize a call with false does nothing; it ignores handlesEnabled and does not
		// repaint.
		if (handlesVisible != shown) {
			handlesVisible = shown;
			for (int i = 0; i < pageView.getComponentCount(); i++) {
				if (pageView.getComponent(i) instanceof ResizeHandle
						|| pageView.getComponent(i) instanceof ResizeHandle2
						|| pageView.getComponent(i) instanceof com.solvalio.pdf.ui.ResizeHandle) {
					pageView.getComponent(i).setVisible(shown);
				}
			}
		}
	}

	public AbstractWidget getPageView() {
		return pageView;
	}

	/**
	 * True only when exactly two views are selected and both annotations return true from
	 * supportsReply; any other count gives false.
	 */
	public boolean isPairSelected() {
		boolean res = false;

		Vector selected = viewerContext.getAnnotationSelection().getSelected();
		if (selected.size() == 2) {
			PdfAnnotation a1 = ((AbstractWidget) selected.get(0)).getAnnotation();
			PdfAnnotation a2 = ((AbstractWidget) selected.get(1)).getAnnotation();
			if (a1.supportsReply() && a2.supportsReply()) {
				res = true;
			}
		}

		return res;
	}

	/**
	 * Chooses between the eight-handle set of addHandles and the four-corner plus four-edge set
	 * used for every other type.
	 */
	private boolean isResizableType() {
		if (pageView.getAnnotation() instanceof CircleAnnotation || pageView.getAnnotation() instanceof SquareAnnotation
				|| pageView.getAnnotation() instanceof Annotation) {
			return true;
		}
		return false;
	}
}
