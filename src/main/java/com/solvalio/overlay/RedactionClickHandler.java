/*
 * Shows a redaction annotation on the page and handles interaction with it. A DragHandler subclass
 * is attached at construction, and resize handles are added only for redactions without quad
 * points; moving, resizing and the handle painting all check that same interactive flag. Hit
 * testing maps a view point back through the page transform and offset into annotation space and
 * tests it against the annotation's path. Each test updates the annotation's interior-fill flag,
 * and the view repaints when that flag changes. Opening the properties hands the viewer, page
 * index and annotation to OverlayDialogPresenter.
 */
package com.solvalio.overlay;

import com.solvalio.graphics.PdfPage;
import com.solvalio.editor.panel.bookmark.AnnotationListPanel;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.BaseAnnotationView;
import com.solvalio.annotation.ui.DragHandler;
import com.solvalio.pdf.annotations.AnnotationStyles;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class RedactionClickHandler extends BaseAnnotationView implements AnnotationCapable {
	/**
	 * Despite its name this is the viewer panel. It supplies the zoom scale in handleDrag and is
	 * passed to the properties presenter.
	 */
	private PdfViewerPanel annotation;
	private DragHandler handler;
	private final boolean interactive;

	/**
	 * One shared 1x1 Dimension returned as the default size.
	 */
	private final static Dimension UNIT_SIZE = new Dimension(1, 1);

	public RedactionClickHandler(RedactAnnotation redaction, Point2D pt, PdfViewerPanel annotation) {
		super(redaction, pt, annotation);
		this.annotation = annotation;
		// Listeners are attached for every redaction; handles depend on the interactive flag
		// computed next.
		handler = new RedactClickHandler(this, annotation);

		handler.attachListeners();

		// redactions defined by quad points cannot be moved or resized
		interactive = !((RedactAnnotation) getAnnotation()).hasQuadPoints();
		if (interactive) {
			handler.addHandles();
			handler.addEdgeHandles();
		}
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public int open(Window owner, boolean notePermitted, boolean isEditContents) {
		OverlayDialogPresenter presenter = new OverlayDialogPresenter();
		String title = (Messages.bundle.getString("Redact") + " - ") + NoteLabels.translator.getString("AnnotationProperties");
		PdfPage pdfPage = ((PdfPage) getPage());
		// Falls back to page index 0 when the page is not a PdfPage.
		int pageIndex = 0;
		if(pdfPage!=null){
			pageIndex = pdfPage.getPageIndex();
		}
		return presenter.showEditor(owner, annotation, pageIndex, notePermitted, (RedactAnnotation) getAnnotation(), title);
	}
	
	/**
	 * Keeps the inherited drag behaviour and replaces only the popup step.
	 */
	private static class RedactClickHandler extends DragHandler {

		public RedactClickHandler(AbstractWidget widget, PdfViewerPanel viewerContext) {
			super(widget, viewerContext);
		}

		/***********************************************************************************************
		 * {@inheritDoc}
		 **********************************************************************************************/
		@Override
		protected void showPopupMenu(MouseEvent e) {
			// Right-clicking an unselected view makes it the only selection; an already selected
			// view keeps the current selection for the comments panel.
			if (!viewerContext.getAnnotationSelection().isSelected(pageView)) {
				viewerContext.getAnnotationSelection().clearSelection();
				viewerContext.getAnnotationSelection().addToSelection(pageView);
			}

			((AnnotationListPanel)viewerContext.getCommentsPanel()).handleClick(pageView, e);
		}
	}

	/***********************************************************************************************
	 * @return the defaultSize
	 **********************************************************************************************/
	@Override
	public Dimension getDefaultSize() {
		return UNIT_SIZE;
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void movePoints(int dx, int dy) {
		if (interactive) {
			moveBy(dx, dy);
		}
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public boolean handleDrag(int anchor, Point2D downEvent, Point2D oldEvent, Point2D currEvent) {
		// Only anchors 0 and 1 resize, from the drag's start and current points. For example, a
		// start of (10,20) and a current point of (4,50) give x 4, y 20, width 6 and height 30,
		// with a scale of 150 passed as 1.5. The drag is reported as handled either way.
		if (interactive && (anchor == 0 || anchor == 1)) {
			setBoundsWithScale((int) Math.min(downEvent.getX(), currEvent.getX()), (int) Math.min(downEvent.getY(), currEvent.getY()),
					(int) Math.abs(currEvent.getX() - downEvent.getX()), (int) Math.abs(currEvent.getY() - downEvent.getY()), annotation.getScale() / 100.0);
		}
		return true;
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public AnnotationCapable copyFor(NotesViewer notesViewer, PageView view) {
		// Redaction views return no copy.
		return null;
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public boolean contains(int relx, int rely) {
		boolean interiorContains = false;

		// Points outside the view's bounds count as misses without touching the path.
		if (relx >= 0 && rely >= 0 && relx < getBounds().width && rely < getBounds().height) {
			// The page transform followed by the offset translation mirrors the drawing order in
			// paintHighlight. Its inverse maps the view point into path coordinates; a
			// non-invertible transform leaves the result false.
			AffineTransform at = new AffineTransform(getPageTransform());
			at.translate(offsetX, offsetY);
			try {
				AffineTransform ati = at.createInverse();
				Point pt = new Point(relx, rely);
				Point2D tpt = ati.transform(pt, null);
				interiorContains = ((RedactAnnotation) getAnnotation()).getPath().contains(tpt);
			} catch (NoninvertibleTransformException e) {
			}
		}

		// Repaints only when the hit result changes the interior-fill flag; the flag itself is
		// overwritten on every call.
		if(interiorContains != ((RedactAnnotation) getAnnotation()).isInteriorFill()){
			repaint();
		}

		((RedactAnnotation) getAnnotation()).setInteriorFill(interiorContains);

		return interiorContains;
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void paintHighlight(Graphics2D g2d) {
		if (isHighlighted()) {
			g2d.setStroke(AnnotationStyles.getDefaultStroke());
			g2d.setColor(AnnotationStyles.getDefaultColor());
			Shape pdfPath = ((RedactAnnotation) getAnnotation()).getPath();
			// The annotation's shape is copied before it is transformed, so the annotation's own
			// path is never moved. The offset is applied before the page transform, matching
			// contains.
			GeneralPath path = new GeneralPath(pdfPath);
			path.transform(AffineTransform.getTranslateInstance(offsetX, offsetY));
			path.transform(getPageTransform());
			g2d.draw(path);
		}
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void paint(Graphics g) {
		// For interactive views the stroke is restored after the inherited painting, and the
		// children (the handles) are painted on top.
		if (interactive) {
			Stroke oldStroke = ((Graphics2D)g).getStroke();

			super.paint(g);

			((Graphics2D)g).setStroke(oldStroke);

			paintChildren(g);
		} else {
			super.paint(g);
		}
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void setHighlighted(boolean selected) {
		// Handles exist only for interactive views, so only those show or hide them with the
		// selection.
		if (interactive) {
			handler.setHandlesVisible(selected);
		}
		super.setHighlighted(selected);
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public void mouseReleased(MouseEvent e) {
		// Only releases not yet consumed by another listener reach the drag handler.
		if (!e.isConsumed()) {
			handler.mouseReleased(e);
		}
	}

	/***********************************************************************************************
	 * {@inheritDoc}
	 **********************************************************************************************/
	@Override
	public int getType() {
		return 0;
	}

}
