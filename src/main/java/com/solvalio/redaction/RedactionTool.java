/*
 * Turns mouse and key gestures on a PDF page view into redaction annotations, building on a
 * rectangle-select tool. Key handlers and mouse presses set the ctrlDown, shiftDown, mouseDown and
 * active flags. On release, completeSelection uses those flags to pick one of four gestures: a
 * double-click on text or an image region, a shift-drag over a text area, a marquee drag, or a
 * plain drag along text. Every annotation built this way then goes through applyRedaction, which
 * layers preference defaults, pending properties, fill color, author and rotation before an
 * optional dialog and an undoable add. Text models are cached per page view, and the current page
 * is tracked in the inherited pageIndex.
 */
package com.solvalio.redaction;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.document.BasePage;
import com.solvalio.rb.document.PDFDocumentBase;
import com.solvalio.font3.FontBase2;
import com.solvalio.rb.command.Annotation;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.n.defaults.TextDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotations.AnnotationList;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotation.Selectable;
import com.solvalio.pdf.regions.PageHitTester;
import com.solvalio.pdf.textflow.PageText;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.ui.LayoutPanel;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.RectangleSelectTool;
import com.solvalio.overlay.RedactionClickHandler;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class RedactionTool extends RectangleSelectTool {
	/**
	 * Text range from the last plain drag, rebuilt by updateSelection and cleared by
	 * clearSelectionState.
	 */
	private TextSelection selection;
	/**
	 * Anchor and current end of a plain text drag, in page coordinates rather than view pixels.
	 */
	private Point2D pageStartPoint, pageEndPoint;
	private PageText textModel; // text model for the current page
	private PageView pageView; // must be associated with the current textModel

	protected PageHitTester hitTester;
	/**
	 * Old and new values are combined in updateDirtyRect, so the previous highlight is erased when
	 * a selection shrinks.
	 */
	protected Rectangle dirtyRect; // bounds encompassing current selection (0,0 - comp coords), or null
	protected Rectangle2D selectionRect;

	/**
	 * Result of the last mouseMoved hit test against text, used by isHoveringIdle to decide
	 * whether the select cursor should come back.
	 */
	private boolean overText;
	protected Cursor defaultCursor = OverlayPanel.CROSSHAIR_CURSOR;
	/**
	 * True while the crosshair (marquee) cursor is shown, false while the text select cursor is
	 * shown; beginSelection, mouseDragged, paintSelection and completeSelection branch on it.
	 */
	protected boolean active = false; // is in the active state?

	protected boolean ctrlDown = false, shiftDown = false, mouseDown = false;
	/**
	 * Filled in by activate, so the key helpers read zero until the tool has been activated.
	 */
	private int menuShortcutMask; // OS-specific shortcut key (e.g. Control or Command)
	/**
	 * When false, applyRedaction is followed by cancelSelection, so each gesture starts fresh.
	 */
	private boolean persistMode;
	public static final String REDACT_TYPE = "Redact";

	/**
	 * Annotation whose properties are copied to the next redaction annotation
	 * created, or null.
	 */
	private RedactAnnotation pendingAnnotation;
	
	/**
	 * Fill color for the next annotation, or null to use the default.
	 */
	private Color fillColor = null;

	/**
	 * Constructor
	 * 
	 * @param pane View component.
	 * @param persistMode If <code>false</code>, the selection is cancelled after
	 * each redaction annotation is added.
	 */
	public RedactionTool(NotesViewer pane, boolean persistMode) {
		this.persistMode = persistMode;
	}

	/**
	 * Sets an annotation whose properties are copied to the next redaction
	 * annotation.
	 * 
	 * @param pendingAnnotation Annotation with properties to apply.
	 */
	public void setPendingAnnotation(RedactAnnotation pendingAnnotation) {
		this.pendingAnnotation = pendingAnnotation;
	}

	/**
	 * Sets the fill color for the next annotation.
	 * 
	 * @param fillColor Color for the next annotation's fill.
	 */
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	@Override
	protected Rectangle selectContent(IPDFPage page, JComponent comp, Rectangle2D boundsRect, boolean multiSelect)
			throws PDFException {
		// Kept so that completeSelection can apply the size threshold and page clipping after
		// release.
		selectionRect = boundsRect;

		// Made relative to the page component so it can be tested against widget bounds, which are
		// in that component's space.
		double x = boundsRect.getX() - comp.getX();
		double y = boundsRect.getY() - comp.getY();
		// Clamping to 1 makes a click with no drag (for example width 0.4, height 0) read as
		// exactly 1x1, which selects the click branch below.
		double w = Math.max(1, boundsRect.getWidth());
		double h = Math.max(1, boundsRect.getHeight());

		if (w == 1 && h == 1) {
			// click to select an annotation
			
			AnnotationList annList = viewer.getAnnotationList();
			if (!multiSelect) {
				annList.clearAnnotations();
			}

			Vector<com.solvalio.pdf.annotations.Annotation> anns = page.getAnnotations();
			for (com.solvalio.pdf.annotations.Annotation ann : anns) {
				// Only the first redaction widget whose bounds hold the point is added; other
				// annotation types are ignored.
				if (ann instanceof RedactAnnotation) {
					AbstractWidget widget = (AbstractWidget) ann.getComponent();
					if (widget != null && widget.getBounds().contains(x, y)) {
						annList.addAnnotation(widget);
						break;
					}
				}
			}

			return null;
		}

		return null;
	}

	@Override
	public void activate(PdfViewerPanel pane, OverlayPanel ol) {
		super.activate(pane, ol);
		// Ctrl on most platforms, Command on Mac; the press and release helpers test event
		// modifiers against it.
		menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		active = true;
		ol.setCursor(defaultCursor);
	}

	@Override
	public void cancelSelection() {
		super.cancelSelection();
		ctrlDown = shiftDown = mouseDown = false;
		clearSelectionState();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Popup and non-primary presses call beginSelection directly and bypass
		// super.mousePressed, so refreshAllPages does not run for them.
		if (e.isPopupTrigger()) {
			beginSelection(e);
			handlePopup(e);
		} else if (e.getButton() != MouseEvent.BUTTON1) {
			beginSelection(e);
		} else {
			refreshAllPages();
			super.mousePressed(e);
		}
	}

	/**
	 * Calls getSelection on every page component, using 1-based component numbers, then drops the
	 * cached text model and selection so the next gesture rebuilds them.
	 */
	private void refreshAllPages() {
		for (int i = 0; i < viewer.getDocumentPageCount(); ++i) {
			viewer.getPageComponent(i + 1).getSelection();
		}
		clearSelectionState();
	}

	@Override
	protected void beginSelection(MouseEvent e) {
		// Set before super.beginSelection so the flag is already true while the base class handles
		// the press.
		mouseDown = true;
		super.beginSelection(e);
		// In marquee mode the base class owns the drag, so no text anchor is needed.
		if (active)
			return;

		if (pageIndex == -1)
			return;

		// Converts the inherited endPoint view position into page coordinates and uses it as the
		// text-drag anchor.
		computeStartPoint();
		clearDirtyRegion();
	}

	private void clearSelectionState() {
		textModel = null;
		selection = null;
	}

	private PageView currentPageView() {
		return viewer.getPageComponent(pageIndex + 1);
	}

	private IPDFPage currentPage() {
		return viewer.getPdfDocument().getIPage(pageIndex);
	}

	private void clearDirtyRegion() {
		if (dirtyRect != null) {
			currentPageView().repaint(dirtyRect);
		}
		dirtyRect = null;
	}

	private void computeStartPoint() {
		pageStartPoint = toPagePoint(currentPage(), currentPageView(), endPoint);
	}

	private boolean isMenuKeyDown(KeyEvent e) {
		int keyCode = e.getKeyCode();
		// The key code must be Ctrl or Meta, and on a press the event's modifiers must also
		// include the platform shortcut mask.
		if (keyCode != KeyEvent.VK_CONTROL && keyCode != KeyEvent.VK_META) // VK_META is Mac only
			return false;

		if ((e.getModifiers() & menuShortcutMask) == 0)
			return false;

		return true;
	}

	public boolean isShiftKey(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_SHIFT)
			return true;
		return false;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (isMenuKeyDown(e)) {
			ctrlDown = true;
			if (isRedactModeActive())
				activateCursor();
		} else if (isShiftKey(e)) {
			shiftDown = true;
			if (isRedactModeActive())
				activateCursor();
		} else
			super.keyPressed(e);
	}

	private boolean isRedactModeActive() {
		// Parsed as (!ctrlDown && !shiftDown) || mouseDown: a modifier must be held and no button
		// pressed.
		if (!ctrlDown && !shiftDown || mouseDown)
			return false;

		return true;
	}

	private boolean isHoveringIdle() {
		// True only when no button or modifier is held and the pointer was last found over text.
		if (mouseDown || ctrlDown || shiftDown || !overText)
			return false;

		return true;
	}

	private void activateCursor() {
		if (!active) {
			active = true;
			overlay.setCursor(defaultCursor);
		}
	}

	private boolean isMenuKey(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode != KeyEvent.VK_CONTROL && keyCode != KeyEvent.VK_META) // VK_META is Mac only
			return false;

		// The inverse of isMenuKeyDown: on release the shortcut bit has already gone from the
		// modifiers.
		if ((e.getModifiers() & menuShortcutMask) != 0)
			return false;

		return true;
	}

	private boolean isPlainShift(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_SHIFT && (e.getModifiers() & menuShortcutMask) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// There is no return here, so a menu-key release also falls through to the shift test and
		// reaches super.keyReleased, since only a plain shift release skips it.
		if (isMenuKey(e)) {
			ctrlDown = false;
			if (isHoveringIdle()) {
				setSelectCursor();
			}
		}

		if (isPlainShift(e)) {
			shiftDown = false;
			if (isHoveringIdle()) {
				setSelectCursor();
			}
		} else {
			super.keyReleased(e);
		}
	}

	private void setSelectCursor() {
		if (active) {
			active = false;
			// Hotspot is scaled from (6,10) at 24 px; for example a snapped size of 48 gives
			// (12,20).
			int cursorSize = IconSizes.scaleForView(24, viewer);
			int snapped = IconSizes.snapToMultiple(cursorSize, 6);
			overlay.setCursor(IconSizes.createNamedCursor("SelectCursor", snapped, new Point((int)(6 * snapped / 24.0), (int)(10 * snapped / 24.0)))); //$NON-NLS-1$
		}
	}

	private PageText refreshTextModel() {
		PageView pageView = currentPageView();
		if (pageView != null) {
			// getTextModel stores the model in the textModel field, which callers read instead of
			// this return value.
			return getTextModel(pageView);
		}
		return null;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// While a modifier or button is held, the cursor is left as the drag or key handlers set
		// it.
		if (ctrlDown || shiftDown || mouseDown)
			return;

		// Also sets pageIndex for the page under the pointer, which currentPage and
		// currentPageView rely on.
		if (!hitTestPage(e))
			return;

		refreshTextModel();
		if (textModel == null)
			return;

		Point2D p = pagePointAt(e);
		overText = textModel.isOnText(p, 10);
		if (overText) {
			setSelectCursor();
		} else {
			activateCursor();
		}
	}

	private Point2D pagePointAt(MouseEvent e) {
		return toPagePoint(currentPage(), currentPageView(), e.getPoint());
	}

	private void handlePopup(MouseEvent arg) {
		PageView pageView = currentPageView();
		// Widget bounds are relative to the page view, so the event point is shifted into that
		// space.
		int x = arg.getX() - pageView.getX(), y = arg.getY() - pageView.getY();
		AbstractWidget ann = findAnnotationAt(x, y);

		if (ann == null) {
			// Finishing the pending selection may change which annotations are selected, so the
			// lookup is run again afterwards.
			finishSelection(arg);
			ann = findAnnotationAt(x, y);
		}

		if (ann != null) {
			// Moves the event into the widget's own coordinates before handing it over;
			// translatePoint changes the event itself.
			arg.translatePoint(-(ann.getX() + pageView.getX()), -(ann.getY() + pageView.getY()));
			ann.mouseReleased(arg);
		} else {
			super.mouseReleased(arg);
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg) {
		// Cleared first so that isHoveringIdle below can restore the select cursor.
		mouseDown = false;
		if (arg.isPopupTrigger()) {
			handlePopup(arg);
		} else {
			super.mouseReleased(arg);
			completeSelection(arg);
		}
		if (isHoveringIdle()) {
			setSelectCursor();
		}
	}

	private AbstractWidget findAnnotationAt(int x, int y) {
		// Searches only the currently selected annotation wrappers and returns the first one whose
		// bounds hold the point.
		Iterator i = viewer.getAnnotationList().getSelectedAnnotationWrappers().iterator();
		while (i.hasNext()) {
			AbstractWidget widget = (AbstractWidget) i.next();
			if (widget.getBounds().contains(x, y))
				return widget;
		}
		return null;
	}

	private PageResourceManager getDocument() {
		return ((ProcessDocument) viewer.getPdfDocument()).getResourceManager();
	}

	private Rectangle2D getPageBounds() {
		return viewer.getPageComponent(pageIndex + 1).getBounds();
	}

	private void completeSelection(MouseEvent e) {
		RedactAnnotation ann = null;
		
		// Branches in order: double-click, shift text area, marquee, plain text drag; a branch
		// that returns early adds nothing.
		if (e.getClickCount() == 2) {
			// double click selects the text under the cursor, or else an image area

			if (isOverAnnotation(e)) {
				return;
			}

			List<Point2D[]> quads = getQuadsAt(e);

			if (quads != null) {
				ann = new RedactAnnotation(getDocument(), quads);
			} else if (currentPageView() != null) {

				// no text ... try image
				if (hitTester == null || hitTester.getPageIndex() != currentPageView().getShownPage().getPageIndex()) {
					try {
						hitTester = currentPageView().getPageResources();
					} catch (Exception ex) {
						return;
					}
				}
				// convert to bottom-up page coordinates
				Rectangle2D rectF = hitTester.findBoxAt(e, currentPageView());
				if (rectF != null) {
					BasePage ipage = (BasePage) currentPage();
					// Media box top edge; for example y 0 and height 792 turn a box at y 100 with
					// height 50 into upright y 792 - 100 - 50 = 642.
					double pageHeight = ipage.getMediaBox().getHeight() + ipage.getMediaBox().getY();
					Rectangle2D.Double uprightRect = new Rectangle2D.Double(rectF.getX(),
							pageHeight - rectF.getY() - rectF.getHeight(), rectF.getWidth(), rectF.getHeight());
					ann = new RedactAnnotation(getDocument(), uprightRect);
				}
			}
		} else {
			if (active && shiftDown) {
				// shift-key text selection
				assert selectionRect != null;

				// Only drags smaller than 4 in both directions are ignored; a 10x2 drag still
				// counts.
				if (selectionRect.getWidth() < 4 && selectionRect.getHeight() < 4)
					return;

				// Clipped to the page so that part of a drag outside the page adds nothing.
				selectionRect = selectionRect.createIntersection(getPageBounds());
				Rectangle2D pageSpaceRect = toPageSpaceRotated(currentPage(), currentPageView(), selectionRect);

				try {
					TextSelection selection = currentPageView().selectArea(pageSpaceRect);
					List<Point2D[]> quads = selection.getPDFQuadrilaterals();
					ann = new RedactAnnotation(null,
							((ProcessDocument) viewer.getPdfDocument()).getResourceManager(), quads);
					currentPageView().getSelection();
				} catch (PDFException ex) {
					LicenseValidator.logThrowable(ex);
				}
			} else {
				if (active) {
					// ctrl-key rect marquee selection

					assert selectionRect != null;

					if (selectionRect.getWidth() < 4 && selectionRect.getHeight() < 4)
						return;
					
					selectionRect = selectionRect.createIntersection(getPageBounds());
					Rectangle2D pageSpaceRect = toPageSpaceRotated(currentPage(), currentPageView(), selectionRect);
					double displayX = currentPage().getDisplayX(), displayY = currentPage().getDisplayY();
					// Shifted by the page's display origin so the rectangle lines up with the
					// page's own coordinates.
					pageSpaceRect.setRect(pageSpaceRect.getX() + displayX, pageSpaceRect.getY() + displayY, pageSpaceRect.getWidth(), pageSpaceRect.getHeight());

					ann = new RedactAnnotation(getDocument(), pageSpaceRect);
					ann.setClosed(true);
				} else {
					// click-drag text selection
					
					if (selectionRect != null && selectionRect.getWidth() < 4 && selectionRect.getHeight() < 4)
						return;

					// Both anchors are needed; they stay null if the press was not on a page or
					// happened in marquee mode.
					if (pageStartPoint == null || pageEndPoint == null)
						return;

					updateSelection();

					List<Point2D[]> quads = selection.getPDFQuadrilaterals();
					if (quads.isEmpty())
						return;

					ann = new RedactAnnotation(getDocument(), quads);
				}
			}
		}

		// flush current selection and add if necessary
		if (ann != null) {
			applyRedaction(ann);
			
			// In persist mode the selection stays in place, so further redactions can be added
			// without starting over.
			if (!persistMode) {
				cancelSelection();
			}
		}
	}

	/**
	 * Sets up a new redaction annotation and adds it: defaults, pending
	 * properties, fill color override, author and rotation, then the optional
	 * overlay text dialog and the undoable submit.
	 */
	private void applyRedaction(RedactAnnotation ann) {
		// baseline preference defaults
		applyDefaults(ann);
		
		// apply pending annotation properties
		if (pendingAnnotation != null) {
			// Runs after applyDefaults, so pending properties override preferences, and it is
			// consumed so that it applies to a single annotation.
			pendingAnnotation.copyTo(ann);
			pendingAnnotation = null;
		}
		
		// apply the fill color if set
		if (fillColor != null) {
			// Applied after pending properties, so an explicit fill color wins over both defaults
			// and pending values.
			ann.setFillColor(fillColor);
			ann.setInteriorColor(fillColor);
		}
		
		// always set author from AnnotationDefaults
		ann.setTitle(AnnotationDefaults.getAuthor());

		// orient redaction with viewer rotation plus page rotation
		int viewRotation = viewer.getViewRotation();
		// Page rotation plus view rotation; for example a page at 90 viewed at 180 gives 270.
		ann.setRotation(((PdfPage) viewer.getPdfDocument().getIPage(pageIndex)).getPageRotation() + viewRotation);

		// in dialog mode the annotation is submitted here only if the dialog returns 0
		int result = 0;
		if (TextDefaults.getMode() == TextDefaults.MODE_ON) {
			IPDFPage page = viewer.getPdfDocument().getIPage(pageIndex);
			Point2D.Double pageOrigin = new Point2D.Double(page.getDisplayX(), page.getDisplayY());
			RedactionClickHandler handler = new RedactionClickHandler(ann, pageOrigin, viewer);
			result = handler.showDialog(SwingUtilities.windowForComponent(viewer), false);
		}
		// Without the dialog, result stays 0 and the annotation is always submitted; a nonzero
		// dialog result drops it.
		if (result == 0) {
			submitRedaction(ann);
		}

		// in 'both' mode, also open the annotation popup
		if (TextDefaults.getMode() == TextDefaults.MODE_BOTH) {
			// Deferred until the current event handling has finished, so the popup opens after the
			// submit above.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					java.awt.Rectangle b = ann.getComponent().getBounds();
					((AbstractWidget) ann.getComponent()).showPopupAt((int) b.getWidth(), (int) b.getHeight());
				}
			});
		}
	}

	private void applyDefaults(RedactAnnotation ann) {
		ann.setInternalColor(TextDefaults.getBorderColor());
		ann.setFillColor(TextDefaults.getVisibleTextColor());
		ann.setOpacity(TextDefaults.getOpacity());
		ann.setInteriorColor(TextDefaults.getVisibleShadowColor());
		ann.setOverlayText(TextDefaults.getLabel());
		
		// If the font cannot be created, the size, text color, justification and repeat settings
		// after it are skipped as well; the color and label values set above stay.
		try {
			ann.setFont(createFontResource(TextDefaults.getFontName()));
			ann.setFontSize(TextDefaults.getFontSize());
			ann.setTextColor(TextDefaults.getBackgroundColor());
			ann.setJustification(TextDefaults.getAlignment());
			ann.setRepeatText(TextDefaults.isOutlined());
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

	private FontBase2 createFontResource(String name) throws PDFException {
		// Looks up a standard font index by name with WinAnsiEncoding and sizes it to the default
		// font size.
		return ((ProcessDocument) viewer.getPdfDocument()).getResourceManager().getPageSet().getFont(FontEmbedder.standardFontIndex(name), "WinAnsiEncoding").deriveFont(TextDefaults.getFontSize());
	}

	private void submitRedaction(RedactAnnotation ann) {
		Vector<com.solvalio.pdf.annotations.Annotation> anns = new Vector<com.solvalio.pdf.annotations.Annotation>();
		anns.add(ann);
		// Going through the undo manager lets the user undo the addition; the command is labelled
		// with the annotation's default subject.
		Annotation undo = new AddAnnotationsCommand(anns, (NotesViewer) viewer, pageIndex, true);
		undo.setName(ann.defaultSubject());
		try {
			((NotesViewer) viewer).getUndoManager().execute(undo);
		} catch (PDFException e) {
			// On failure an error dialog is shown, and the annotation list is cleared below
			// anyway.
			MessageDialog2.showErrorWithException(viewer, ann.defaultSubject(), e.getMessage(), e);
		}

		// clear redact element selection
		viewer.getAnnotationList().clearAnnotations();
		currentPageView().getSelection();
	}

	private boolean hitTestPage(MouseEvent e) {
		// Side effect: pageIndex becomes the page under the point, or -1 when there is none.
		pageIndex = viewer.pageIndexAt(e.getX(), e.getY());
		if (pageIndex != -1)
			return true;
		return false;
	}

	private void recordMousePosition(MouseEvent e) {
		// Updates the inherited endPoint in place rather than replacing it.
		endPoint.x = e.getX();
		endPoint.y = e.getY();
	}

	private void scrollToMouse() {
		if (autoScroll) {
			// A 1x1 rectangle at the pointer scrolls the overlay just far enough to keep the
			// pointer visible during a drag.
			overlay.scrollRectToVisible(new Rectangle(endPoint.x, endPoint.y, 1, 1));
		}
	}

	private Point2D getCurrentPoint() {
		return toPagePoint(currentPage(), currentPageView(), endPoint);
	}

	private void updateDirtyRect() {
		if (selection == null) {
			if (LicenseValidator.isDebugEnabled()) LicenseValidator.debugPrint("text selection in redaction tool is null, which seems like a bug");
			return;
		}
		
		Shape shape = selection.getViewSelectionShape();
		Rectangle bounds = shape.getBounds();

		// grow selection bounds by 2 pixels so that empty line is dirty as well
		Rectangle newDirtyRect = toComponentSpace(currentPageView(), bounds).getBounds();
		// Two pixels on each side; for example a 100x0 bounds for an empty line becomes 104x4, so
		// it still repaints.
		newDirtyRect.grow(2, 2);

		// be sure to clear the old area if it exists
		if (dirtyRect != null) {
			// track from union of current dirty and previous dirty
			Rectangle dirtyArea = newDirtyRect.union(dirtyRect);
			currentPageView().repaint(dirtyArea);
		} else {
			currentPageView().repaint(newDirtyRect);
		}

		dirtyRect = newDirtyRect;
	}

	private void updateSelection() {
		refreshTextModel();
		if (textModel == null)
			return;

		// Selects the text between the two page-space anchors and pushes it to the view so that it
		// is drawn highlighted.
		selection = textModel.selectText(pageStartPoint, pageEndPoint);
		currentPageView().setSelection(selection);
	}

	private void extendSelection() {
		pageEndPoint = getCurrentPoint();
		updateSelection();
	}

	private boolean isOnPage() {
		if (pageIndex != -1)
			return true;
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Marquee drags are handled entirely by the base class.
		if (active) {
			super.mouseDragged(e);
			return;
		}

		// how would this happen??
		if (startPoint == null)
			return;

		// Uses the page found at press time, and only looks one up here if there was none.
		if (!isOnPage() && !hitTestPage(e))
			return;

		recordMousePosition(e);
		scrollToMouse();

		extendSelection();
		updateDirtyRect();
	}

	@Override
	public void paintSelection(Graphics2D g2d) {
		// The rubber band is drawn only for a marquee drag while the button is down.
		if (active && mouseDown)
			super.paintSelection(g2d);
	}

	private List<Point2D[]> getQuadsAt(MouseEvent e) {
		Point2D p = toPagePoint(viewer.getPdfDocument().getIPage(pageIndex), viewer.getPageComponent(pageIndex + 1),
				new Point(e.getX(), e.getY()));
		refreshTextModel();
		if (textModel == null) {
			return null;
		}
		
		// Without text at the point this returns null, which sends the double-click to the image
		// hit test.
		if (textModel.isOnText(p, 10)) {
			// Builds a selection starting at the point and returns its quadrilaterals in PDF page
			// space.
			TextSelection selection = textModel.selectFrom(p);
			return selection.getPDFQuadrilaterals();
		}

		return null;
	}

	private boolean isOverAnnotation(MouseEvent e) {
		try {
			Vector<com.solvalio.pdf.annotations.Annotation> anns = currentPage().getAnnotations();
			Point2D p = toPagePoint(currentPage(), currentPageView(), new Point(e.getX(), e.getY()));

			for (int i = 0; i < anns.size(); ++i) {

				if (anns.get(i) instanceof RedactAnnotation) {
					// Outlines are tested in page coordinates, which is why the event point is
					// converted above.
					if (((RedactAnnotation) anns.get(i)).getOutline().contains(p))
						return true;
				}

			}
			return false;
		} catch (PDFException e1) {
			// On failure the error is logged and the point is treated as not over any annotation.
			LicenseValidator.logThrowable(e1);
		}

		return false;
	}

	public void setPersistMode(boolean persistMode) {
		this.persistMode = persistMode;
	}

	public boolean isPersistMode() {
		return persistMode;
	}

	/**
	 * Returns the text model for the given page view, rebuilding it when the
	 * page view changes.
	 */
	private PageText getTextModel(PageView pageView) {
		// A different page view makes the cached model stale, so it is dropped and rebuilt.
		if (pageView != this.pageView) {
			this.pageView = pageView;
			textModel = null;
		}

		if (textModel == null) {
			try {
				textModel = pageView.getPageObjects();
			} catch (PDFException e) {
				// On failure textModel stays null, and callers then skip their text work.
				LicenseValidator.debugPrint("failed to create text model: " + e);
			}
		}

		return textModel;
	}
	
	@Override
	public boolean isActive() {
		// Depends only on the draw-overlapping preference, not on the active cursor field.
		return !AnnotationDefaults.isDrawOverlappingEnabled();
	}
	
	@Override
	public boolean hitTest(int xOnView, int yOnView) {
		// clicks on redaction dialogs and annotation components are not handled by this tool
		if (xOnView >= 0 && xOnView < overlay.getWidth() && yOnView >= 0 && yOnView < overlay.getHeight()) {
			Component comp = componentAt(xOnView, yOnView);
			// Redaction dialogs, selectable annotation components and layout panels, or their
			// parents, keep their own clicks.
			if (comp != null &&
					(comp instanceof RedactionClickHandler ||
					comp.getParent() instanceof RedactionClickHandler ||
					comp instanceof Selectable ||
					comp.getParent() instanceof Selectable ||
					comp.getParent().getParent() instanceof Selectable ||
					comp instanceof LayoutPanel ||
					comp.getParent() instanceof LayoutPanel)) {
				return false;
			}
		} else {
			return false;
		}
		return overlay.isPointOverOverlay(xOnView, yOnView);
	}
	
	@Override
	protected String getToolTitle() {
		return NoteLabels.translator.translate("MarkForRedaction");
	}

	@Override
	public void refreshCursor() {
		// Only the text select cursor is rebuilt, so its size follows the current view scaling;
		// the crosshair is left as it is.
		if (overlay.getCursor().getName().contains("SelectCursor")) { //$NON-NLS-1$
			int cursorSize = IconSizes.scaleForView(24, viewer);
			int snapped = IconSizes.snapToMultiple(cursorSize, 6);
			overlay.setCursor(IconSizes.createNamedCursor("SelectCursor", snapped, new Point((int)(6 * snapped / 24.0), (int)(10 * snapped / 24.0)))); //$NON-NLS-1$
		}
	}
}
