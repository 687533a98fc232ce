/*
 * Lets the user select, move, resize, copy, paste, delete and reorder objects of a PDF page on an
 * overlay above the viewer. Two modes are chosen by the selection's isFormFieldFilterOn flag
 * (called block mode below). In block mode, boxes for the images and text lines of the shown pages
 * are attached to the selection and hit-tested from its per-page lists. Otherwise the current
 * page's objects are collected into contents and hit-tested topmost first. A press records a drag
 * mode, drags nudge or resize the selection, and a release either finishes a rectangle selection
 * or commits the move or resize. Pages are prepared with ImagePlacer.prepare before their content
 * is read, and written back with ImagePlacer.finishEditing when editing ends, the page changes or
 * the tool resets; activateNamed must run first, since most methods read the selection, viewer and
 * overlay it sets.
 */
package com.solvalio.edit;

import com.solvalio.annotation.DocumentEventListener;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.n.undo.RepaintCommand;
import com.solvalio.bookmarks.ui.AnnotationBox;
import com.solvalio.bookmarks.ui.AnnotationShape;
import com.solvalio.bookmarks.ui.PageEditor;
import com.solvalio.bookmarks.ui.ResizableShape;
import com.solvalio.bookmarks.ui.RichTextView;
import com.solvalio.bookmarks.ui.SelectionFrame;
import com.solvalio.bookmarks.ui.TextBoxAnnotation;
import com.solvalio.r.undo.ResourceReleaseCommand;
import com.solvalio.editor.ContentEditor;
import com.solvalio.editor.panel.bookmark.ContentEditorPanel;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.jb.f.path.AbstractRenderObject;
import com.solvalio.jb.f.path.ChangeListener2;
import com.solvalio.jb.f.path.ContentCollector;
import com.solvalio.jb.f.path.FormContentItem;
import com.solvalio.jb.f.path.FormXObject;
import com.solvalio.jb.f.path.ImageElement;
import com.solvalio.jb.f.path.ContentTreeBuilder;
import com.solvalio.jb.f.path.TextElement;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.operator.VisibilityCheck;
import com.solvalio.pdf.textflow.ContentElement;
import com.solvalio.pdf.textflow.Element2;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.textflow.RotatedGroup;
import com.solvalio.pdf.textflow.TextBlock2;
import com.solvalio.pdf.textflow.TextRun;
import com.solvalio.pdf.textflow.TextRunNode;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.PermissionChecks;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.RectangleSelectTool;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.rb.command.AnnotationList;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JComponent;

public class ContentEditTool extends RectangleSelectTool implements DocumentEventListener, IDocumentListener, ChangeListener2, ModelListener, ContentListener, MouseListener {
	/**
	 * CROSSHAIR_CURSOR means no drag is in progress and MOVE_CURSOR means a move; any other value
	 * is a resize handle from localHitPosition, later passed to resize and setValues.
	 */
	private int dragMode = Cursor.CROSSHAIR_CURSOR;
	/**
	 * Overlay position of the button-1 press on a target; mouseDragged compares it with
	 * lastX/lastY to spot the first drag event.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Position of the previous drag event; each drag step is measured from it.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Drag total since the press. For a move it sums the offsets nudgeSelection returns; for a
	 * resize it sums the raw pointer steps.
	 */
	private int totalDy;
	private int totalDx;
	/**
	 * Copy of the resized shape's bounds at the press, used as the divisor for the scale factors
	 * on release.
	 */
	private Rectangle originalBounds;

	/**
	 * Page whose content is being edited; null after a reset or after a successful write-back in
	 * object mode.
	 */
	private IPDFPage currentPage;
	/**
	 * Objects collected from currentPage in object mode; null forces loadPage to collect them
	 * again.
	 */
	private Vector<AbstractRenderObject> contents;
	private boolean active = false;
	/**
	 * In object mode, restoreCurrentPage writes the page back only while this is true.
	 */
	private boolean pageModified = false;
	/**
	 * While false, onChange ignores change notices, so callers can make changes without marking
	 * the page modified.
	 */
	private boolean recording = true;
	/**
	 * Supplied on activation; its isFormFieldFilterOn flag selects the mode for almost every
	 * method.
	 */
	private EditSelection selection;
	/**
	 * Pages changed in block mode, written back by restorePages. Each setPageModified(true) call
	 * in that mode appends the current page.
	 */
	private List<IPDFPage> pagesToRestore;

	public ContentEditTool() {
	}

	/**
	 * Same as activateNamed with an empty title.
	 */
	public void activate(PdfViewerPanel editorView, OverlayPanel overlay, EditSelection selection) {
		activateNamed(editorView, overlay, selection, "");
	}

	/**
	 * Both flags are read from the old selection field before it is replaced. A tool that is
	 * already active is reset only when the new selection is not in block mode, so switching from
	 * one block-mode selection to another keeps the loaded boxes and pages.
	 */
	public void activateNamed(PdfViewerPanel editorView, OverlayPanel overlay, EditSelection selection, String title) {
		boolean wasActive = active;
		boolean blockMode = selection.isFormFieldFilterOn();
		boolean wasBlockMode = wasActive && this.selection.isFormFieldFilterOn();
		// resetState still works on the old selection here, so its listeners and views are the
		// ones released.
		if (wasActive && !blockMode) {
			resetState();
		}

		this.selection = selection;
		this.selection.clearSelection();
		this.selection.setName(title);

		super.activate(editorView, overlay);
		active = true;
		recording = true;
		this.selection.addSelectionListener(this);
		this.selection.addStateListener(this);

		// wasActive and wasBlockMode were captured before the selection was replaced, so this
		// compares the new mode with the earlier call.
		if (this.selection.isFormFieldFilterOn() && (!wasActive || !wasBlockMode)) {
			// The list starts empty whenever block mode begins, so restorePages writes back only
			// pages changed after this point.
			pagesToRestore = new Vector<IPDFPage>();
			selectPagesForLayout();
		}
	}

	/**
	 * Loads boxes for the page shown, and in layout modes 2 and 3 also for its facing page.
	 * loadPageContent skips a page that already has boxes, so calling this again adds no
	 * duplicates.
	 */
	public void selectPagesForLayout() {
		if (isActive() && selection.isFormFieldFilterOn()) {
			loadPageContent(viewer.getPageComponent(viewer.getPageNumber()));

			// two-page layouts also load the facing page
			if (viewer.getLayoutMode() == 2 || viewer.getLayoutMode() == 3) {
				// An even page number pairs with the page before it, and an odd one with the page
				// after it if that page exists. For example, page 4 pairs with 3, and page 5 pairs
				// with 6 when there are at least 6 pages.
				boolean even = viewer.getPageNumber() % 2 == 0;
				if (even) {
					loadPageContent(viewer.getPageComponent(viewer.getPageNumber() - 1));
				} else if (viewer.getPageCount() > viewer.getPageNumber()) {
					loadPageContent(viewer.getPageComponent(viewer.getPageNumber() + 1));
				}
			}
		}
	}

	/**
	 * Does nothing when inactive. Otherwise it resets, which writes back the edited page, before
	 * the superclass detaches.
	 */
	@Override
	public void detach() {
		if (active) {
			resetState();
			super.detach();
		}
	}

	/**
	 * Unlike detach, this hides the overlay and removes the tool from it instead of calling the
	 * superclass.
	 */
	public void deactivate() {
		if (active) {
			resetState();
			overlay.setVisible(false);
			overlay.setTool((DrawingTool) null);
		}
	}

	// Clears the editing state and releases the selection
	private void resetState() {
		// active is cleared first, so isActive already reports false while the pages are written
		// back.
		active = false;
		contents = null;
		selection.clearSelection();
		// Must run before currentPage is cleared and before pageModified is reset, because in
		// object mode it writes back getCurrentPage() only while pageModified is true.
		restoreCurrentPage();
		recording = true;
		currentPage = null;
		setPageModified(false);
		selection.removeSelectionListener(this);
		selection.removeAllViews();
	}

	public boolean isActive() {
		return active;
	}

	public void clearEditSelection() {
		selection.clearSelection();		
	}

	public void setRecording(boolean record) {
		recording = record;
	}

	/**
	 * Passing true marks the document modified, and in block mode queues the current page for
	 * restorePages. Passing false only clears the flag.
	 */
	public void setPageModified(boolean modified) {
		if (modified) {
			DocumentUtils.setModified((ProcessDocument) viewer.getDocument(), true);
			if (selection.isFormFieldFilterOn()) {
				pagesToRestore.add(getCurrentPage());
			}
		}
		pageModified = modified;
	}

	/**
	 * Selects content of the page that getIPage returns for getPageNumber() - 1, using the full
	 * bounds of the page component shown as the region. The region is larger than a unit, so every
	 * object it hits is selected, and the previous selection is cleared first.
	 */
	public void editPreviousPage() {
		JComponent view = viewer.getPageComponent(viewer.getPageNumber());
		IPDFPage iPage = viewer.getDocument().getIPage(viewer.getPageNumber() - 1);

		try {
			Rectangle newBounds = selectContent(iPage, view,
					new Rectangle2D.Double(view.getX(), view.getY(), view.getWidth(), view.getHeight()), false);
			// selectContent returns null on every path, so the selection is repainted with a null
			// rectangle.
			repaintSelection(newBounds);	
		} catch (PDFException e) {
			MessageDialog2.showErrorWithException(viewer, getToolTitle(), e.getMessage(), e);
		}
	}

	/**
	 * Ends the pending edit of an active tool: the page being edited is released, which writes
	 * its changes, so a save or a later step sees them.
	 */
	public void endEditing() {
		// Does nothing before activation or after a reset, because resetState has already written
		// the page back.
		if (active) {
			restoreCurrentPage();
		}
	}

	/**
	 * Ends the pending edit and collects the content again, so that the tool's objects, its boxes
	 * and the selection follow a change made to the content from outside the tool, such as an undo
	 * or redo.
	 */
	public void reloadContent() {
		// The page is written back first, so the content collected next reflects the outside
		// change.
		endEditing();
		if (active) {
			selection.clearSelection();
			// A null contents makes the next loadPage collect again even for the same page.
			contents = null;
			if (selection.isFormFieldFilterOn()) {
				// Boxes must be removed before reloading, because loadPageContent skips pages that
				// still have boxes.
				selection.removeAllViews();
				selectPagesForLayout();
			}
		}
	}

	/**
	 * In block mode every queued page is written back; the list is not cleared.
	 */
	private void restoreCurrentPage() {
		if (selection.isFormFieldFilterOn()) {
			restorePages();
		} else {
			try {
				// The flag is cleared before writing. currentPage is dropped only when
				// finishEditing succeeds; on failure the error is logged and the page stays
				// current.
				if (getCurrentPage() != null && pageModified) {
					setPageModified(false);
					ImagePlacer.finishEditing((PdfPage) getCurrentPage());
					currentPage = null;
				}
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	private void restorePages() {
		for (IPDFPage page : pagesToRestore) {
			try {
				// A page written before (by an undo step or an earlier edit) is prepared again, so
				// what was changed since is written too.
				ImagePlacer.prepare((PdfPage) page);
				ImagePlacer.finishEditing((PdfPage) page);
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	/**
	 * On empty space a press either opens the popup or starts a rectangle selection. A button-1
	 * press on a target records the drag mode and still starts a selection, so a release without
	 * movement can finish it as a click. Other buttons on a target do nothing.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		AnnotationBox target = findTargetAt(e.getX(), e.getY());
		if (target == null) {
			if (e.isPopupTrigger()) {
				handlePopupTrigger(e, (AnnotationBox) null);
			} else {
				beginSelection(e);
			}
		} else if (e.isPopupTrigger()) {
			handlePopupTrigger(e, target);
		} else if (e.getButton() == MouseEvent.BUTTON1) {
			if (target instanceof ResizableShape) {
				dragMode = localHitPosition(((ResizableShape) target), e.getX(), e.getY());
				// Copied so that later resizing of the target cannot change the reference size
				// used on release.
				originalBounds = new Rectangle(target.getBounds());
			} else {
				dragMode = Cursor.MOVE_CURSOR;
			}

			lastX = pressX = e.getX();
			lastY = pressY = e.getY();
			totalDy = 0;
			totalDx = 0;
			beginSelection(e);
		}
	}

	/**
	 * True from a button-1 press on a target until finishDragEvent resets dragMode.
	 */
	private boolean isDragging() {
		return dragMode != Cursor.CROSSHAIR_CURSOR;
	}

	/**
	 * Commits the drag that the press on a target started, using the page under the release point;
	 * page components are numbered index + 1.
	 */
	private void finishDragEvent(MouseEvent e) {
		int pageIndex = viewer.getPageIndexAt(e.getX(), e.getY());
		PageView pageComp = viewer.getPageComponent(pageIndex + 1);

		selection.setItemsHighlighted(false);

		if (dragMode == Cursor.MOVE_CURSOR) {
			// A press and release without net movement counts as a click and selects at the point.
			if (totalDx == 0 && totalDy == 0) {
				finishSelection(e);
			} else {
				// Outside any page the component can be null; a move then falls back to the
				// current page's component, while a resize is skipped.
				if (pageComp == null) {
					pageComp = viewer.getPageComponent(getCurrentPage().getPageIndex() + 1);
				}

				try {
					// The pixel total becomes a page-space offset through the inverse view
					// transform and is cut to whole units. At zoom 2, 7 pixels give 3.5, which is
					// moved as 3.
					Point2D p2 = transformDelta(totalDx, totalDy, pageComp);
					selection.moveSelectionBy((int) p2.getX(), (int) p2.getY());
				} catch (NoninvertibleTransformException e1) {
					LicenseValidator.logThrowable(e1);
				}
			}
		} else {
			if (pageComp != null && selection.getSelectedItems().size() > 0) {
				ResizableShape shape = (ResizableShape) selection.getSelectedItems().get(0);
				// Ratio of new to pressed size; a shape widened from 100 to 150 pixels gives 1.5.
				double xScale = (double) shape.getBounds().width / (double) originalBounds.width;
				double yScale = (double) shape.getBounds().height / (double) originalBounds.height;
				Vector gi = new Vector();
				// Rotation is brought into the range 0 to under 360: 450 becomes 90, and -90
				// becomes 360 - 90 = 270.
				double curRotDeg = Math.toDegrees(((PageView) shape.getParent()).getRotation());

				if (curRotDeg >= 360) {
					curRotDeg = curRotDeg % 360;
				} else if (curRotDeg < 0) {
					curRotDeg = 360 - -curRotDeg % 360;
				}

				// at 90 or 270 degrees the scaling factors are swapped
				if (curRotDeg == 90 || curRotDeg == 270) {
					shape.setValues(dragMode, yScale, xScale, gi, curRotDeg);
				} else {
					shape.setValues(dragMode, xScale, yScale, gi, curRotDeg);
				}
				shape.updateBounds(viewer);
				pageComp.refreshTiles();

				// setValues fills gi with the changes it made, and an undo step is pushed only
				// when there are some. The repaint command is wrapped together with the editor and
				// page in a ResourceReleaseCommand.
				if (gi.size() > 0) {
					PageView parent = ((PageView) shape.getParent());
					com.solvalio.rb.command.Annotation removals = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(gi), parent), (ContentEditor) viewer, ((PdfPage) parent.getShownPage()));
					removals.setName(NoteLabels.translator.translate("MoveContent"));
					((ContentEditor) viewer).getUndoManager().push(removals);
				}
			}
		}

		// The corners taken at the press are dropped, so a later right-button release does not
		// select by them where the moved item was.
		clearSelection();
		// Ends the drag, so the next release goes to handleRelease.
		dragMode = Cursor.CROSSHAIR_CURSOR;
	}

	/**
	 * When nothing is under the point, the pending selection is finished first and the point is
	 * tested again. An item that this selects at the point is then returned.
	 */
	AnnotationBox findOrCreateTarget(MouseEvent e) {
		AnnotationBox target = findTargetAt(e.getX(), e.getY());
		if (target == null) {
			finishSelection(e);
			target = findTargetAt(e.getX(), e.getY());
		}
		return target;
	}

	/**
	 * The branch order matters: a popup trigger wins, and any AnnotationShape finishes the
	 * selection. Another target only switches to the move cursor, unless the cursor is already the
	 * move cursor, in which case the selection is finished.
	 */
	void handleRelease(MouseEvent e) {
		AnnotationBox target = findOrCreateTarget(e);
		if (e.isPopupTrigger()) {
			handlePopupTrigger(e, target);
		} else if (target instanceof AnnotationShape) {
			finishSelection(e);
		} else if (target != null && overlay.getCursor().getType() != Cursor.MOVE_CURSOR) {
			overlay.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else {
			finishSelection(e);
		}
		repaintSelection((Rectangle) null);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (isDragging()) {
			finishDragEvent(e);
		} else {
			handleRelease(e);
		}
	}

	// Update Cursor upon mouse move event
	@Override
	public void mouseMoved(MouseEvent e) {
		// Run on every move without a button, so the cursor shows the handle or move shape before
		// a press.
		updateCursor(e.getX(), e.getY());
	}

	/**
	 * The overlay is null before activation, and the mouse position is null when the pointer is
	 * outside it.
	 */
	public void refreshCursor() {
		if (overlay != null && overlay.getMousePosition() != null) {
			updateCursor(overlay.getMousePosition().x, overlay.getMousePosition().y);
		}
	}

	private void updateCursor(int x, int y) {
		AnnotationBox target = findTargetAt(x, y);
		// Block-mode shapes show handle cursors only once selected; an unselected shape keeps the
		// crosshair.
		if (target instanceof AnnotationShape) {
			int cursor = Cursor.CROSSHAIR_CURSOR;
			if (((AnnotationShape) target).isInSelection()) {
				cursor = localHitPosition((ResizableShape) target, x, y);
			}
			setCursorType(cursor);
		} else if (target != null) {
			int cursor = Cursor.MOVE_CURSOR;
			if (target instanceof ResizableShape) {
				cursor = localHitPosition((ResizableShape) target, x, y);
			}
			setCursorType(cursor);
		} else {
			setCursorType(Cursor.CROSSHAIR_CURSOR);
		}
	}

	/**
	 * Override default implementation to move or resize a selected object using
	 * the selection and the target's resize method instead of drawing a selection rectangle.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Without permission to change document and text, drags are ignored with no message.
		if (!isEditingAllowed()) {
			return;
		}

		if (dragMode != Cursor.CROSSHAIR_CURSOR) {
			// Items are highlighted while the pointer is still at the press point, which is the
			// case on the first drag event. finishDragEvent removes the highlight.
			if (dragMode == Cursor.MOVE_CURSOR && lastX == pressX && lastY == pressY) {
				selection.setItemsHighlighted(true);
			}

			// The step is taken from the previous event, and lastX/lastY advance so that steps are
			// not counted twice.
			int dx = e.getPoint().x - lastX;
			int dy = e.getPoint().y - lastY;
			lastX = e.getPoint().x;
			lastY = e.getPoint().y;

			if (dragMode == Cursor.MOVE_CURSOR) {
				// The total adds the offset nudgeSelection returns rather than the pointer step,
				// and finishDragEvent converts this total.
				int[] drag = selection.nudgeSelection(dx, dy);
				totalDx += drag[0];
				totalDy += drag[1];
			} else {
				// resize receives the total offset since the press, not the latest step.
				totalDx += dx;
				totalDy += dy;
				((ResizableShape) selection.getSelectedItems().get(0)).resize(dragMode, totalDx, totalDy, e.isShiftDown());
			}

		} else {
			super.mouseDragged(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a button-1 double click acts.
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 2) {
			AnnotationBox target = findTargetAt(e.getX(), e.getY());
			// In block mode, an editable text view gets the click for inline editing, but only
			// when each font can encode its text; otherwise a warning is shown. Any other target
			// opens the selection's item editor.
			if (selection.isFormFieldFilterOn() && isEditableTextAt(target)) {
				if (canEditAll(((RichTextView) target).getAnnotations())) {
					((RichTextView) target).forwardMouse(e);
				} else {
					MessageDialog2.showWarning(target, NoteLabels.translator.translate("NoEditFontTextMsg"));
				}
			} else if (target != null) {
				selection.openItemEditor(target);
			}
		}
	}

	/**
	 * True only for a RichTextView when the document allows changing text and the selection
	 * reports its annotation as editable; instanceof also rejects null.
	 */
	private boolean isEditableTextAt(AnnotationBox target) {
		if (target instanceof RichTextView) {
			if (PermissionChecks.checkChangeDocumentAndText(target.getPage().getIDocument(), null) && selection.isEditableContent(target.getAnnotation())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts overlay coordinates to shape-local coordinates. For example, with the page
	 * component at x 50 and the shape at 100 within it, overlay x 250 becomes 100. The current
	 * page's component is used.
	 */
	int localHitPosition(ResizableShape shape, int x, int y) {
		PageView pageView = viewer.getPageComponent(getCurrentPage().getPageIndex() + 1);
		return shape.handleAt((x - pageView.getX()) - shape.getX(), (y - pageView.getY()) - shape.getY());
	}

	/**
	 * Returns null outside all pages, because getPageIndexAt then gives -1.
	 */
	AnnotationBox findTargetAt(int x, int y) {
		AnnotationBox target = null;
		int pageIndex = viewer.getPageIndexAt(x, y);
		if (pageIndex > -1) {
			// Box bounds are relative to their page component, so the parent's position is added
			// before testing. Boxes are tried from last to first, and the first one that contains
			// the point wins.
			if (getSelection().isFormFieldFilterOn()) {
				PageView pageComp = viewer.getPageComponent(pageIndex + 1);

				@SuppressWarnings("rawtypes")
				List targets = getSelection().getAnnotationsOnPage(pageComp);
				if (targets != null) {
					for (int j = targets.size() - 1; j >= 0; j--) {
						AnnotationBox t = (AnnotationBox) targets.get(j);
						Rectangle tb = t.getBounds();
						tb.setRect(tb.getX() + t.getParent().getBounds().getX(), tb.getY() + t.getParent().getBounds().getY(), tb.getWidth(), tb.getHeight());
						if (tb.contains(x, y)) {
							return t;
						}
					}
				}
			} else {
				// only items on the page currently being edited can be hit
				int currentPage = pageIndex;
				// In object mode only already selected items can be hit, and only on the current
				// page. With no current page, the page under the point is accepted.
				if (getCurrentPage() != null) {
					currentPage = getCurrentPage().getPageIndex();
				}
				if (currentPage == pageIndex) {
					PageView pageComp = viewer.getPageComponent(pageIndex + 1);
					int newX = x - pageComp.getX();
					int newY = y - pageComp.getY();

					@SuppressWarnings("rawtypes")
					Vector items = selection.getSelectedItems();
					for (int j = 0; j < items.size(); j++) {
						AnnotationBox t = (AnnotationBox) items.get(j);
						if (t.getBounds().contains(newX, newY)) {
							return t;
						}
					}
				}
			}
		}
		return target;
	}

	/**
	 * Loads the page without forcing, so the same page keeps its collected objects.
	 */
	protected void setCurrentPage(IPDFPage page) throws PDFException {
		loadPage(page, false);
	}

	/**
	 * Collects again when the page differs, contents is null or force is set. The previous page is
	 * written back first, before currentPage is replaced, since restoreCurrentPage acts on it.
	 */
	public void loadPage(IPDFPage page, boolean force) throws PDFException {
		if (getCurrentPage() != page || contents == null || force) {
			if (getCurrentPage() != null) {
				restoreCurrentPage();
			}

			currentPage = page;
			// The tool is passed as the collector's listener, so changes to collected objects
			// reach onChange.
			ContentCollector collector = new ContentCollector((PdfPage) currentPage, this);
			// The page is prepared before its content is read. restoreCurrentPage and restorePages
			// write it back with ImagePlacer.finishEditing.
			ImagePlacer.prepare((PdfPage) currentPage);

			List<ContentOperator> ops = ((PdfPage) currentPage).getContents(true);
			contents = collector.collect(ops);
		}
	}

	/**
	 * A unit-sized region selects the topmost object it hits; a larger region selects
	 * every intersecting object. Without extend the previous selection is cleared first.
	 */
	@Override
	protected Rectangle selectContent(IPDFPage page, JComponent view, Rectangle2D rect, boolean extend) throws PDFException {
		// Block mode hit-tests the attached boxes instead of page objects.
		if (getSelection().isFormFieldFilterOn()) {
			return selectInRegion(page, view, rect, extend);
		}

		try {
			setCurrentPage(page);
			// rect arrives in overlay coordinates; subtracting the component origin puts it in the
			// same space as toViewBounds results.
			double xM = rect.getX() - view.getX();
			double yM = rect.getY() - view.getY();
			// Always have at least a unit of hit region
			double wM = Math.max(1, rect.getWidth());
			double hM = Math.max(1, rect.getHeight());
			Rectangle2D.Double hitRect = new Rectangle2D.Double(xM, yM, wM, hM);

			if (!extend) {
				selection.clearSelection();
			}

			// Check whether the hit rect is larger than a unit. If so, consider it a selection.
			boolean selectAll = wM > 1 && hM > 1;
			boolean repaint = false;
			// Iterates topmost first, so a click selects the object drawn last at that point.
			for (Iterator iter = new ContentIterable().iterator(); iter.hasNext();) {
				AbstractRenderObject o = (AbstractRenderObject) iter.next();
				// Hidden objects cannot be selected.
				if (o.getCurrentOperation() instanceof VisibilityCheck && !((VisibilityCheck) o.getCurrentOperation()).isVisible(false)) {
					continue;
				}

				Rectangle2D oBounds = o.getBounds();
				if (toViewBounds(oBounds, (PageView) view).intersects(hitRect)) {
					AnnotationBox b = selection.addContent(o, (PageView) view, extend);
					repaint = b != null;
					if (!selectAll && b != null) { // only want the first hit unless dragged to select all
						break;
					}
				}
			}

			// An extended selection reports the added items; a replaced one refreshes the whole
			// view.
			if (repaint) {
				if (extend) {
					selection.fireSelectionAdded();
				} else {
					selection.refreshView();
				}
				view.repaint();
			}

			return null;
		} catch (PDFException e) {
			// Errors are logged instead of thrown, and null is returned.
			LicenseValidator.logThrowable(e);
		}

		return null;
	}

	protected Rectangle selectInRegion(IPDFPage page, JComponent view, Rectangle2D selRect, boolean extend) throws PDFException {
		// Sets the page without collecting content; block mode works only with boxes already
		// attached.
		currentPage = page;
		// Unlike selectContent, the region is used as is in overlay coordinates; box bounds are
		// shifted into the same space below.
		double xM = selRect.getX();
		double yM = selRect.getY();
		// Always have at least a unit of hit region
		double wM = Math.max(1, selRect.getWidth());
		double hM = Math.max(1, selRect.getHeight());
		Rectangle2D.Double hitRect = new Rectangle2D.Double(xM, yM, wM, hM);

		if (!extend) {
			getSelection().clearSelection();
		}

		// Check whether the hit rect is larger than a unit. If so, consider it a selection.
		boolean selectAll = wM > 1 && hM > 1;
		boolean repaint = false;
		@SuppressWarnings("rawtypes")
		List targets = getSelection().getAnnotationsOnPage((PageView) view);
		if (targets != null) {
			for (int j = targets.size() - 1; j >= 0; j--) {
				AnnotationShape t = (AnnotationShape) targets.get(j);
				Rectangle tb = t.getBounds();
				tb.setRect(tb.getX() + t.getParent().getBounds().getX(), tb.getY() + t.getParent().getBounds().getY(), tb.getWidth(), tb.getHeight());
				if (tb.intersects(hitRect)) {
					getSelection().selectAnnotation(t, extend);
					repaint = true;
					if (!selectAll) { // only want the first hit unless dragged to select all
						break;
					}
				}
			}
		}

		if (repaint) {
			if (extend) {
				getSelection().fireSelectionAdded();
			} else {
				getSelection().refreshView();
			}
			// The cursor is refreshed because selecting a shape enables its handle cursors.
			refreshCursor();
			view.repaint();
		}

		return null;
	}

	@Override
	protected void showPopupMenu(MouseEvent e) {
		if (viewer != null) {
			((NotesViewer) viewer).getEditToolbar().getToolModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		}
	}

	protected void handlePopupTrigger(MouseEvent e, AnnotationBox o) {
		// An unselected shape under a right click is selected first, extending the selection when
		// Ctrl is held, so the menu acts on it.
		if (o instanceof AnnotationShape && !((AnnotationShape) o).isInSelection()) {
			getSelection().selectAnnotation((AnnotationShape) o, e.isControlDown());
		}

		((ContentEditorPanel) ((ContentEditor) viewer).getEditorState()).handleClick(o, e);
		// Consumed so the press or release is not also handled as a selection.
		e.consume();
	}

	/**
	 * deltaTransform ignores translation, so only scale and rotation apply. At scale 2, (10, 4)
	 * pixels become (5, 2) page units. This throws when the view transform cannot be inverted.
	 */
	private Point2D transformDelta(int dx, int dy, PageView view) throws NoninvertibleTransformException {
		AffineTransform inv = view.getTransform().createInverse();
		return inv.deltaTransform(new Point2D.Double(dx, dy), null);
	}

	private Rectangle2D toViewBounds(Rectangle2D bounds, PageView view) {
		// PDF y grows upward from the media box bottom, while view y grows downward. For example,
		// with a media box at y 0 and height 792, an object at y 100 and height 50 gets a top of
		// 792 - 100 - 50 = 642.
		double pageHeight = ((BasePage) view.getShownPage()).getMediaBox().getHeight() + ((BasePage) view.getShownPage()).getMediaBox().getY();

		double xR = bounds.getX() - view.getShownPage().getDisplayX();
		double yR = pageHeight - bounds.getY() - bounds.getHeight() - view.getShownPage().getDisplayY();
		double wR = bounds.getWidth();
		double hR = bounds.getHeight();

		Rectangle2D.Double unscaled = new Rectangle2D.Double(xR, yR, wR, hR);
		// The view transform then scales the rectangle, and the result is rounded out to integer
		// pixel bounds.
		return view.getTransform().createTransformedShape(unscaled).getBounds();
	}

	private boolean isEditingAllowed() {
		return PermissionChecks.checkChangeDocumentAndText(viewer.getDocument(), null);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (!isEditingAllowed()) {
			return;
		}

		// Delete is handled on release, while the other keys are handled on press.
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			selection.deleteSelection();
		} else {
			super.keyReleased(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (!isEditingAllowed()) {
			return;
		}

		// The modifiers must equal the menu shortcut mask exactly (Ctrl, or Command on macOS), so
		// a chord with Shift added does not copy, cut or paste. copySelection(true) cuts.
		if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_C) {
			selection.copySelection(false);
			e.consume();
		} else if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_X) {
			selection.copySelection(true);
			e.consume();
		} else if (e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() && e.getKeyCode() == KeyEvent.VK_V) {
			((ContentEditor) viewer).pasteFromClipboard();
			e.consume();
		} else if (isArrowKey(e)) {
			// Arrow keys move the selection only when no modifier is held; Ctrl with Up or Down is
			// left for handleOrderKey.
			moveSelectionByKey(e.getKeyCode());
			e.consume();
		} else if (handleOrderKey(e)) {
			e.consume();
		} else {
			super.keyReleased(e);
		}
	}

	/**
	 * With Ctrl, Up and Down move the selection one step in the stacking order; with Shift as
	 * well, they move it to the front or back. Returns whether the key was handled; Alt is not
	 * checked.
	 */
	private boolean handleOrderKey(KeyEvent e) {
		if (e.isControlDown()) {
			if (e.isShiftDown()) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					selection.bringToFront();
					return true;
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					selection.sendToBack();
					return true;
				}
			} else {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					selection.bringForward();
					return true;
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					selection.sendBackward();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * setCursor is called only on a real change.
	 */
	void setCursorType(int cursor) {
		if (overlay.getCursor().getType() != cursor) {
			overlay.setCursor(Cursor.getPredefinedCursor(cursor));
		}
	}

	private IPDFPage getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns null when no page is being edited.
	 */
	public PageView getCurrentPageComponent() {
		if (getCurrentPage() != null) {
			return viewer.getPageComponent(getCurrentPage().getPageIndex() + 1);
		}
		return null;
	}

	/** IDocumentListener methods **/

	@Override
	public void documentChanged(DocumentEvent e) {
		// Event type 1 detaches the tool; other event types are ignored.
		if (e.getEventType() == 1) {
			detach();
		}
	}

	/** DocumentEventListener methods **/

	@Override
	public void onSaved(NotesViewer viewer, String name, File file) {
		// detach acts only while the tool is active, and the tool then registers as a listener on
		// the viewer's document.
		detach();
		viewer.getDocument().addDocumentListener(this);

	}

	@Override
	public void onExported(NotesViewer viewer, String name, File file) {
	}

	@Override
	public void onClosed(NotesViewer notesViewer) {
	}

	@Override
	public void onPageChanged(NotesViewer notesViewer, Annotation annotation, IPDFPage page, int index) {
	}

	@Override
	public void onPageRemoved(NotesViewer notesViewer, Annotation annotation, int index) {

	}

	@Override
	public void onPageAdded(NotesViewer notesViewer, Annotation annotation, int index) {

	}

	/**
	 * @return instance of {@link ContentEditor} currently attached
	 */
	public ContentEditor getEditorView() {
		return (ContentEditor) viewer;
	}

	public EditSelection getSelection() {
		return selection;
	}

	/**
	 * Marks the document and page modified, queuing the page in block mode, and repaints the
	 * target's tiles when there is a target.
	 */
	@Override
	public void onModelEvent(ModelEvent e) {
		DocumentUtils.setModified((ProcessDocument) viewer.getDocument(), true);
		setPageModified(true);
		if (e.getTarget() != null) {
			e.getTarget().refreshTiles();
		}
	}

	@Override
	public void onChange(AbstractRenderObject o, boolean arg1) {
		// Collected objects report their changes here. While recording, the page is marked
		// modified and the viewer goes to the current page, whose component number is index + 1.
		if (recording) {
			setPageModified(true);
			viewer.goToPage(getCurrentPage().getPageIndex() + 1);
		}
	}

	private boolean isArrowKey(KeyEvent e) {
		int keyCode = e.getKeyCode();
		boolean ak = keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT;
		return ak && !hasModifier(e);
	}

	private boolean hasModifier(KeyEvent e) {
		return e.isControlDown() || e.isAltDown() || e.isShiftDown();
	}

	/**
	 * A single overlay pixel becomes a page offset through the first item's view, keeping
	 * fractions. At zoom 2 a step moves 0.5 units, unlike drags, which cut to integers. Nothing
	 * happens with an empty selection.
	 */
	private void moveSelectionByKey(int direction) {
		if (selection.getSelectedItems().size() > 0) {
			int dx = 0;
			int dy = 0;
			if (direction == KeyEvent.VK_UP) {
				dx = 0;
				dy = -1;
			} else if (direction == KeyEvent.VK_LEFT) {
				dx = -1;
				dy = 0;
			} else if (direction == KeyEvent.VK_RIGHT) {
				dx = 1;
				dy = 0;
			} else if (direction == KeyEvent.VK_DOWN) {
				dx = 0;
				dy = 1;
			}

			AnnotationBox first = selection.getSelectedItems().get(0);
			try {
				Point2D p2 = transformDelta(dx, dy, (PageView) first.getParent());
				selection.moveSelectionBy(p2.getX(), p2.getY());
			} catch (NoninvertibleTransformException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}

	/**
	 * In object mode, each factory's object is created on the current page with this tool as its
	 * listener, then offset. Null results are skipped, and the new objects are selected, extending
	 * the selection. The whole paste becomes one undo step built from the changes collected in
	 * atts.
	 */
	public void pasteContents(List<? extends ContentFactory> factories, PdfPage page, PageView view, int xOffset, int yOffset) throws PDFException {
		if (!selection.isFormFieldFilterOn()) {
			setCurrentPage(page);
			selection.clearSelection();
			Vector atts = new Vector();
			List<AbstractRenderObject> added = new ArrayList<AbstractRenderObject>();

			for (Iterator iter = factories.iterator(); iter.hasNext();) {
				ContentFactory f = (ContentFactory) iter.next();

				AbstractRenderObject o = f.createContent(page, contents, Collections.singleton(this), atts);
				if (o != null) {
					o.translateBy(xOffset, yOffset, atts);
					added.add(o);
				}
			}

			selection.addContentList(added, view, true);

			com.solvalio.rb.command.Annotation m = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(atts), view), (ContentEditor) viewer, page);
			m.setName(NoteLabels.translator.translate("PasteContent")); //$NON-NLS-1
			((ContentEditor) viewer).getUndoManager().push(m);
			view.refreshTiles();

		} else {
			pasteElements(factories, page, view, xOffset, yOffset);
		}
	}

	/**
	 * Block-mode paste. Boxes are built from doneItems, the list each factory is given, rather
	 * than from the returned objects. Each box is then selected, and one undo step covers the
	 * changes.
	 */
	public void pasteElements(List<? extends ContentFactory> factories, PdfPage page, PageView view, int xOffset, int yOffset) throws PDFException {
		currentPage = page;
		selection.clearSelection();

		Vector changes = new Vector();
		Vector doneItems = new Vector();

		for (Iterator iter = factories.iterator(); iter.hasNext();) {
			ContentFactory f = (ContentFactory) iter.next();
			AbstractRenderObject item = f.createContent(page, doneItems, Collections.singleton(this), changes);
			if (item != null) {
				item.translateBy(xOffset, yOffset, changes);
			}
		}

		List<AnnotationShape> items = new ArrayList<AnnotationShape>();
		items.addAll(collectFragments(view, doneItems));
		items.addAll(collectGraphicFragments(view, doneItems));
		for (AnnotationShape s : items) {
			selection.selectAnnotation(s, false);
		}

		com.solvalio.rb.command.Annotation m = new ResourceReleaseCommand(new RepaintCommand(new AnnotationList(changes), view), (ContentEditor) viewer, page);
		m.setName(NoteLabels.translator.translate("PasteContent")); //$NON-NLS-1
		((ContentEditor) viewer).getUndoManager().push(m);

		view.refreshTiles();
	}

	@Override
	protected String getToolTitle() {
		return NoteLabels.translator.translate("EditContent");
	}

	/**
	 * Needs contents from loadPage. Searches the top-level objects in order, descending into
	 * forms, and returns the first text element whose element equals key, or null.
	 */
	public TextElement findContentByKey(TextContent key) {
		TextElement match = null;
		for (Iterator<AbstractRenderObject> iter = contents.iterator(); iter.hasNext();) {
			AbstractRenderObject renderObj = iter.next();
			match = findContentByKeyIn(renderObj, key);
			if (match != null) {
				break;
			}
		}
		return match;
	}

	/**
	 * Depth first: a form's children are searched in order, and the first match ends the search.
	 */
	private TextElement findContentByKeyIn(AbstractRenderObject o, TextContent key) {
		if (o instanceof TextElement) {
			if (((TextElement) o).getElement().equals(key)) {
				return (TextElement) o;
			}
		} else if (o instanceof FormXObject) {
			for (AbstractRenderObject ro : ((FormXObject) o).getFormChildren()) {
				TextElement match = findContentByKeyIn(ro, key);
				if (match != null) {
					return match;
				}
			}
		}
		return null;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Points outside the overlay never hit. A point over a PageEditor returns false, so that
		// component gets the event.
		if (x >= 0 && x < overlay.getWidth() && y >= 0 && y < overlay.getHeight()) {
			if (componentAt(x, y) instanceof PageEditor) {
				return false;
			} else {
				return overlay.isPointOverOverlay(x, y);
			}
		}
		return false;
	}

	@Override
	public boolean isEditing() {
		return true;
	}

	/**
	 * Pages that already have boxes are skipped. currentPage becomes the shown page and is
	 * prepared, so restorePages can write it back. Errors are printed and the page gets no boxes.
	 */
	private void loadPageContent(PageView pageComp) {
		if (getSelection().getAnnotationsOnPage(pageComp) == null) {
			try {
				currentPage = pageComp.getShownPage();
				// As in loadPage, the page is prepared so that restorePages writes the edits back.
				ImagePlacer.prepare((PdfPage) currentPage);

				List<ContentOperator> operations = ((PdfPage) currentPage).getContents(false);
				// Image frames are attached first, then text boxes.
				collectPageFragments(pageComp, operations);
				collectParagraphs(pageComp, operations);
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects objects from currentPage with getContents(true); loadPageContent has set it to this
	 * component's page. The local list leaves the contents field unchanged.
	 */
	private List<SelectionFrame> collectPageFragments(PageView pageComp, List<ContentOperator> operations) throws PDFException {
		ContentCollector collector = new ContentCollector((PdfPage) pageComp.getShownPage(), this);
		List<AbstractRenderObject> contents = collector.collect(((PdfPage) currentPage).getContents(true));

		return collectFragments(pageComp, contents);
	}

	/**
	 * Each image gets a frame attached to the page. Frames inside forms are attached by the
	 * recursive call, but only top-level frames are in the returned list.
	 */
	private List<SelectionFrame> collectFragments(PageView pageComp, List<AbstractRenderObject> contents) throws PDFException {
		List<SelectionFrame> frames = new ArrayList<SelectionFrame>();
		for (AbstractRenderObject o : contents) {
			if (o instanceof ImageElement) {
				SelectionFrame frame = new SelectionFrame((ImageElement) o);
				getSelection().attachAnnotation(frame, pageComp);
				frames.add(frame);
			} else if (o instanceof FormXObject) {
				collectFragments(pageComp, ((FormXObject) o).getFormChildren());
			}
		}
		return frames;
	}

	/**
	 * Only top-level text elements are used. Each is wrapped with its operation, image parameters
	 * and transform, grouped into lines by PageText, and turned into attached boxes.
	 */
	private List<TextBoxAnnotation> collectGraphicFragments(PageView pageComp, List<AbstractRenderObject> contents) throws PDFException {
		PdfPage page = (PdfPage) pageComp.getShownPage();
		Vector<TextRunNode> items = new Vector<TextRunNode>();
		for (AbstractRenderObject o : contents) {
			if (o instanceof TextElement) {
				items.add(new FormContentItem((TextElement) o, (TextContent) o.getCurrentOperation(), o.getState().imageParams, o.getState().transform));
			}
		}

		PageText pt = new PageText(items, ImagePlacer.getPageTransform(page), page.getPageTransform());
		Vector<TextBoxAnnotation> boxes = new Vector<TextBoxAnnotation>();
		for (RotatedGroup group : pt.getLines()) {
			addParagraphComponents(pageComp, group, boxes);
		}
		return boxes;
	}

	/**
	 * Elements are built straight from the page operations, with the crop box passed to the
	 * builder, then grouped into lines as in collectGraphicFragments.
	 */
	public List<TextBoxAnnotation> collectParagraphs(PageView pageComp, List<ContentOperator> operations) throws PDFException {
		PdfPage page = (PdfPage) pageComp.getShownPage();
		ContentTreeBuilder pb = new ContentTreeBuilder(page, page.getCropBox(), null);
		Vector contents = pb.collectElements(operations);
		PageText pt = new PageText(contents, ImagePlacer.getPageTransform(page), page.getPageTransform());
		Vector<TextBoxAnnotation> boxes = new Vector<TextBoxAnnotation>();
		for (RotatedGroup group : pt.getLines()) {
			addParagraphComponents(pageComp, group, boxes);
		}
		return boxes;
	}

	/**
	 * Text runs and blocks become attached boxes, and nested groups are searched recursively. Any
	 * other element is only logged.
	 */
	private void addParagraphComponents(PageView pageComp, Element2 group, List<TextBoxAnnotation> boxes) {
		for (ContentElement e : group.getLines()) {
			if (e instanceof TextRun) {
				TextBoxAnnotation box = new TextBoxAnnotation((TextRun) e);
				getSelection().attachAnnotation(box, pageComp);
				boxes.add(box);
			} else if (e instanceof TextBlock2) {
				TextBoxAnnotation box = new TextBoxAnnotation((TextBlock2) e);
				getSelection().attachAnnotation(box, pageComp);
				boxes.add(box);
			} else if (e instanceof Element2) {
				addParagraphComponents(pageComp, (Element2) e, boxes);
			} else {
				LicenseValidator.devPrint("How did we get here? ContentEditTool.addParagraphComponent");
			}
		}
	}

	@Override
	public void onContentChanged() {
	}

	@Override
	public void onSelectionCleared() {
		// The cursor is refreshed because clearing removes the handles it may show.
		refreshCursor();
	}

	/**
	 * Every item is cast to TextElement. Returns false at the first element whose font cannot
	 * encode its encoded text; an empty list gives true.
	 */
	public static boolean canEditAll(List<AbstractRenderObject> list) {
		for (int i = 0; i < list.size(); ++i) {
			TextElement e = (TextElement) list.get(i);
			if (!e.getFont().canEncode(StringUtil.encodeText(e.getTextString()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Iterates over collected content in reverse order over the stack represented by the List.
	 */
	private class ContentIterable implements Iterable<AbstractRenderObject> {

		@Override
		public Iterator<AbstractRenderObject> iterator() {
			// Each call gives a new iterator that reads contents at that moment.
			return new ContentIterator();
		}
	}

	/**
	 * Iterates over collected content in reverse order over the stack represented by the List,
	 * descending into form XObjects.
	 */
	private class ContentIterator implements Iterator<AbstractRenderObject> {
		/**
		 * Starts after the last page object and walks backward.
		 */
		private ListIterator<AbstractRenderObject> pageIter;
		private AbstractRenderObject current;
		private ListIterator<AbstractRenderObject> elemIter;

		/**
		 * The empty child iterator makes the first advance read from the page list; advance then
		 * pre-fetches the first item.
		 */
		public ContentIterator() {
			pageIter = contents.listIterator(contents.size());
			current = null;
			elemIter = Collections.<AbstractRenderObject> emptyList().listIterator();
			advance();
		}

		/**
		 * Each form is flattened and its children are walked from last to first before earlier
		 * page objects. The form itself is never returned, and an empty form is simply passed
		 * over.
		 */
		private void advance() {
			current = null;
			while ((pageIter.hasPrevious() || elemIter.hasPrevious()) && current == null) {
				if (elemIter.hasPrevious()) {
					current = elemIter.previous();
				} else {
					AbstractRenderObject o = pageIter.previous();
					if (o instanceof FormXObject) {
						Vector<AbstractRenderObject> children = ((FormXObject) o).flattenChildren();
						elemIter = children.listIterator(children.size());
					} else {
						current = o;
					}
				}
			}
		}

		@Override
		public boolean hasNext() {
			return current != null ? true : false;
		}

		@Override
		public AbstractRenderObject next() {
			// Returns the pre-fetched item and fetches the next one. Once all items are returned,
			// current is null, so hasNext is false.
			AbstractRenderObject next = current;
			advance();
			return next;
		}

		@Override
		public void remove() {
			// Items cannot be removed through this iterator.
			throw new UnsupportedOperationException();
		}

	}
}
