/*
 * Lets the user place a new annotation on a PDF page view by clicking. A press anchors the widget
 * held in annotation at the pointer, and a release sizes it, optionally opens its dialog, then
 * runs an AddAnnotationsCommand that adds it to the page. attach must run first, since it stores
 * the viewer and installs the tool on the overlay panel that delivers mouse, key and paint calls.
 * In continuous mode each placement hands off to a fresh tool for a copied widget, sharing the
 * committed flag and the collected commands. When the chain ends through endTool, detach or
 * Escape, registerUndo records the collected commands for undo.
 */
package com.solvalio.annotation.tool;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.TextAnnotationEditor2;
import com.solvalio.icons.FilmStripIcon;
import com.solvalio.n.defaults.AnnotationDefaults;
import com.solvalio.n.defaults.EllipseDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.DialogOpener;
import com.solvalio.annotation.ui.Refreshable;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.n.defaults.FreeTextDefaults;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.pdf.annotations.AnnotationWrapper;
import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.action.WidgetComponent;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.annotation.Selectable;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.ActionDialog;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.IconSizes;
import com.solvalio.pdf.io.PlatformUtils;
import com.solvalio.notes.tools.UndoManager;
import com.solvalio.pdf.ui.BaseViewTool;
import com.solvalio.pdf.ui.OverlayTool;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.ViewerActions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class AddAnnotationTool2 extends BaseViewTool implements OverlayTool {
	protected AnnotationCapable annotation;
	/**
	 * anchorPoint stays null until the first left-button press; paintOverlay and mouseReleased do
	 * nothing until it is set.
	 */
	protected Point anchorPoint, lastPoint;
	private int pageIndex;
	private NotesViewer view;
	private boolean continuous;
	/**
	 * Commands collected while committed; continuous successors receive this same list, so
	 * registerUndo at the end of a chain sees every placement.
	 */
	private ArrayList<AddAnnotationsCommand> undoableEdits;
	/**
	 * committed is set by startDrawing and copied to successors; it decides whether commands are
	 * collected, which layout mode is read, and whether isActive returns true regardless of the
	 * overlapping setting.
	 */
	private boolean committed = false, useCurrentColor = false;

	public AddAnnotationTool2(AnnotationCapable annotation, boolean continuous, boolean useCurrentColor) {
		this.continuous = continuous;
		this.annotation = annotation;
		this.useCurrentColor = useCurrentColor;
	}

	@Override
	public void startDrawing() {
		// Marks the tool committed, which makes isDrawing and isActive return true and makes
		// createAnnotation keep its command for undo.
		committed = true;

		if (undoableEdits == null) {
			undoableEdits = new ArrayList<AddAnnotationsCommand>();
		}

		// The colour is read before the free-text defaults are applied, so with useCurrentColor
		// the widget keeps its current colour; otherwise the colour set by the defaults stays.
		Color c = useCurrentColor ? ((AbstractWidget) annotation).getAnnotation().getColor() : null;

		FreeTextDefaults.apply((FreeTextAnnotation) ((AbstractWidget) annotation).getAnnotation());

		((AbstractWidget) annotation).getAnnotation().setColor(c == null ? ((AbstractWidget) annotation).getAnnotation().getColor() : c);

		// Continuous placement now follows the free-text defaults' visibility flag, replacing the
		// value given to the constructor.
		continuous = FreeTextDefaults.isVisible();

		if (annotation instanceof Refreshable) {
			((Refreshable) annotation).onChanged(committed);
		}
	}

	@Override
	public boolean isDrawing() {
		return committed;
	}

	@Override
	public void attach(PdfViewerPanel view, OverlayPanel overlayPanel) {
		super.attach(view, overlayPanel);

		// The cast requires the viewer to be a NotesViewer.
		this.view = (NotesViewer) view;

		this.view.getEditToolbar().getDocumentModel().clearSelection();

		// The cursor hotspot sits 5/24 across and 14/24 down the scaled icon: at a scaled size of
		// 24 it is (5, 14), at 48 it is (10, 28).
		overlayPanel.setCursor(IconSizes.createCursor(new FilmStripIcon(IconSizes.scaledSize(24, view)), new Point((int) (5 * IconSizes.scaledSize(24, view) / 24.0), (int) (14 * IconSizes.scaledSize(24, view) / 24.0))));
		// Installing the tool on the overlay routes mouse, key and painting calls here; grabFocus
		// lets Escape reach keyPressed.
		overlayPanel.setTool(this);
		overlayPanel.setVisible(true);
		overlayPanel.grabFocus();
	}

	public void onFinished() {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else {
			if (e.getButton() != MouseEvent.BUTTON1)
				return;

			// Only the left button starts a placement; the page under the pointer decides which
			// page receives the annotation.
			pageIndex = view.getPageIndexAt(e.getX(), e.getY());

			{
				((AbstractWidget) annotation).setScale(view.getZoomPercent() / 100);
			}

			// Get coordinate for mouse location
			anchorPoint = toPageCoordinates(e.getPoint());

			// Passes the anchor as every point, so the widget begins at the pressed location.
			annotation.handleDrag(0, anchorPoint, anchorPoint, anchorPoint);
		}
	}

	/**
	 * Moves the point up by the border width times the widget scale, e.g. a border of 2 at scale
	 * 1.5 moves it 3 pixels up; x is unchanged.
	 */
	private Point toPageCoordinates(Point e) {
		float bm = (float) ((AbstractWidget) annotation).getAnnotation().getBorderWidth();

		return new Point(e.x, e.y - (int) (bm * ((AbstractWidget) annotation).getScale()));
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			view.getEditToolbar().getDocumentModel().getPopupMenu().show(overlay, e.getX(), e.getY());
		} else {
			// A release while the popup menu is showing is ignored, so dismissing the menu does
			// not place an annotation.
			if (e.getButton() != MouseEvent.BUTTON1 || view.getEditToolbar().getDocumentModel().getPopupMenu().isShowing()) {
				return;
			}

			if (anchorPoint != null)
				createAnnotation();
		}
	}

	protected void createAnnotation() {
		AbstractWidget aw = (AbstractWidget) annotation;

		Rectangle bounds = aw.getBounds();

		// A drag whose squared diagonal is under 50 counts as a click: 5 by 4 gives 25 + 16 = 41,
		// so the widget takes its default size times the UI scale, keeping its top-left corner.
		if (bounds != null && Math.pow(bounds.getWidth(), 2) + Math.pow(bounds.getHeight(), 2) < 50) {
			// Draw the bounding box at default size.
			Dimension d = annotation.getDefaultSize();
			d = new Dimension((int) (d.getWidth() * PlatformUtils.getUiScale()), (int) (d.getHeight() * PlatformUtils.getUiScale()));
			bounds.setSize((int) d.getWidth(), (int) d.getHeight());
			aw.setBoundsWithScale(bounds.x, bounds.y, bounds.width, bounds.height, view.getZoomPercent() / 100);
		}

		int dia = 0;
		// The mode comes from the free-text defaults when committed and from the widget type
		// otherwise; only MODE_ON opens the dialog, and dia stays 0 otherwise so creation goes
		// ahead.
		int ce = committed ? FreeTextDefaults.getLayoutMode() : annotation.getType();
		if (ce == EllipseDefaults.MODE_ON) {
			dia = ((DialogOpener) annotation).open(SwingUtilities.windowForComponent(view), false, committed);
		}

		// If the user has clicked 'Cancel', do not create an annotation.
		if (dia == 0) {

			// Add the annotation
			ZoomableComponent c = (ZoomableComponent) view.getPageView(pageIndex + 1);

			// Page views are looked up with pageIndex + 1 while the document page uses pageIndex;
			// with no view nothing is added, though continuous handling still runs.
			if (c != null) {

				annotation.scrollToShow(c);

				IPDFPage pdfPage = view.getDocument().getIPage(pageIndex);

				final PdfAnnotation pdfAnnotation = aw.getAnnotation();

				// Offsets the annotation by the page's display origin before the command adds it.
				pdfAnnotation.translate(pdfPage.getDisplayX(), pdfPage.getDisplayY());

				Vector<Annotation> anns = new Vector<Annotation>();
				anns.add(pdfAnnotation);

				AddAnnotationsCommand cmd = new AddAnnotationsCommand(anns, view, pageIndex, true, !committed);
				String toolTipName = NoteLabels.translator.getString("AddAnnotation"); //$NON-NLS-1$

				// The command name fills a translatable pattern with the annotation's default
				// subject.
				cmd.setName(MessageFormat.format(toolTipName, pdfAnnotation.defaultSubject()));
				cmd.execute();

				pdfAnnotation.getComponent().grabFocus();
				// Deferred so the refresh and the final handleDrag with mode 3 run after the
				// current event has been handled.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						((Refreshable) pdfAnnotation.getComponent()).onChanged(committed);
						((AnnotationCapable) pdfAnnotation.getComponent()).handleDrag(3, anchorPoint, null, anchorPoint);
					}

				});

				// Only commands from a committed tool are kept for registerUndo.
				if (committed) {
					undoableEdits.add(cmd);
				}
			}
		}

		if (continuous) {
			// The copy targets the same page view; if none can be made the tool ends as in the
			// non-continuous case.
			AnnotationCapable annotationNext = annotation.copyFor(view, view.getPageView(pageIndex + 1));

			if (annotationNext != null) {
				// The next tool is created with useCurrentColor false and then given this tool's
				// value, so startDrawing on it keeps the colour choice.
				AddAnnotationTool2 next = new AddAnnotationTool2(annotationNext, continuous, false);
				if (next != null) {
					// The successor shares the committed flag and command list, so undo
					// registration happens once, when the last tool in the chain ends.
					next.committed = committed;
					next.undoableEdits = undoableEdits;
					next.useCurrentColor = useCurrentColor;
					next.attach(view, overlay);
					if (next.committed) {
						next.startDrawing();
					}
				}
			} else {
				endTool();
			}

		} else {
			endTool();
		}
	}

	private void endTool() {
		// Like detach, this registers the collected undo edits.
		overlay.setVisibleInternal(false, true);
		overlay.setTool((DrawingTool) null);
		// In object tools mode the edit-interactive-objects button is clicked; otherwise the
		// viewer actions are refreshed.
		if (ClientProperties.isObjectToolsMode(view)) {
			view.getObjectTools().getEditInteractiveObjectsButton().doClick();
		} else {
			ViewerActions.refresh(view);
		}

		onFinished();

		// Undo registration runs last, after the overlay is hidden and the viewer refreshed.
		registerUndo();
	}

	@Override
	public void paintOverlay(Graphics2D g) {
		// Paints the widget clipped to its bounds with the origin moved to its top-left corner.
		if (anchorPoint != null) {
			AbstractWidget aw = (AbstractWidget) annotation;
			g.setClip(aw.getBounds());
			g.translate(aw.getX(), aw.getY());
			aw.paint(g);
		}
	}

	@Override
	public void detach() {
		// Same teardown as endTool, except the overlay is hidden through setVisible.
		overlay.setVisible(false);
		overlay.setTool((DrawingTool) null);
		if (ClientProperties.isObjectToolsMode(view)) {
			view.getObjectTools().getEditInteractiveObjectsButton().doClick();
		} else {
			ViewerActions.refresh(view);
		}

		onFinished();

		registerUndo();

	}

	private void registerUndo() {
		// Does nothing unless the tool was committed and collected at least one command; pending
		// edits are committed before selecting.
		if (committed && undoableEdits != null && !undoableEdits.isEmpty()) {
			view.commitPendingEdits();
			SelectionController pdfSidebar = view.getSidebar();
			for (AddAnnotationsCommand aac : undoableEdits) {
				pdfSidebar.refresh();

				Collection<Vector<Annotation>> pdfAnns = aac.getAnnotationLists();

				// A command is selected in the sidebar and recorded for undo only when it holds
				// one list with exactly one annotation that has a wrapper; other commands are
				// skipped.
				if (pdfAnns.size() == 1) {
					for (Vector<Annotation> anns : pdfAnns) {
						if (anns.size() == 1) {
							AnnotationWrapper ae = (anns.get(0)).getWrapper();
							if (ae != null) {
								pdfSidebar.select(ae);

								view.getUndoManager().record(aac);
							}
						}
					}
				}
			}

			view.getSidebar().refresh();

			// Updates the configured action dialog when the viewer has one.
			ActionDialog ssd = ClientProperties.getConfigL(view);
			if (ssd != null) {
				ssd.updateState(view);
			}
		}

	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Escape ends the tool through detach, which still registers collected edits.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			detach();
			break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	public AnnotationCapable getAnnotation() {
		return annotation;
	}

	@Override
	public boolean isActive() {
		// Uncommitted, the tool is active only while overlapped drawing is disabled.
		if (committed)
			return true;

		return !AnnotationDefaults.isDrawOverlappingEnabled();
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Points outside the overlay never hit, and points over a component that accepts the tool
		// are left to that component; otherwise the overlay decides.
		if (x < 0 || x >= overlay.getWidth() || y < 0 || y >= overlay.getHeight()) {
			return false;
		}
		Component c = componentAt(x, y);
		if (acceptsTool(c)) {
			return false;
		}
		return overlay.isPointOverOverlay(x, y);
	}

	@Override
	protected boolean acceptsTool(Component c) {
		if (c != null) {
			// Accepts widgets and their direct children unless they are buttons or widget
			// components, anything Selectable up to the grandparent, and the text annotation
			// editor.
			if (((c instanceof AbstractWidget) && !(c instanceof ButtonWidget) && !(c instanceof WidgetComponent)) || ((c.getParent() instanceof AbstractWidget) && !(c.getParent() instanceof ButtonWidget)
					&& !(c.getParent() instanceof WidgetComponent)) || (c instanceof Selectable)
					|| (c.getParent() instanceof Selectable)
					|| (c.getParent().getParent() instanceof Selectable) || (c instanceof TextAnnotationEditor2)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public void reset() {
		// Restores the same cursor that attach installs.
		overlay.setCursor(IconSizes.createCursor(new FilmStripIcon(IconSizes.scaledSize(24, view)), new Point((int) (5 * IconSizes.scaledSize(24, view) / 24.0), (int) (14 * IconSizes.scaledSize(24, view) / 24.0))));
	}

}
