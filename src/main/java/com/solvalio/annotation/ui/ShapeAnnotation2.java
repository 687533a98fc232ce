package com.solvalio.annotation.ui;

import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.EllipseDefaults;
import com.solvalio.n.defaults.HighlightDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.annotation.AbstractLineAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class ShapeAnnotation2 extends BaseAnnotationView implements AnnotationCapable {
	private PdfViewerPanel document;

	private DragHandler handles;
	/**
	 * Construct the view and attach drag handles.
	 */
	public ShapeAnnotation2(SquareAnnotation annotation, Point2D relativePoint,
			PdfViewerPanel document) {
		super(annotation, relativePoint, document);
		this.document = document;

		// Listeners are attached before the corner and edge handles are added.
		handles = new DragHandler(this, document);
		handles.attachListeners();
		handles.addHandles();
		handles.addEdgeHandles();
	}

	@Override
	public int getType() {
		if (((SquareAnnotation) annotation).isAreaHighlight())
			return HighlightDefaults.getMode();
		else
			return EllipseDefaults.getMode();
	}

	/**
	 * Returns the default size for the type of shape annotation this is.
	 */
	@Override
	public Dimension getDefaultSize() {
		if (((SquareAnnotation) annotation).isAreaHighlight())
			return HighlightDefaults.getSize();
		else
			return EllipseDefaults.getSize();
	}

	/**
	 * The shape is only hit on its border band and its shown resize handles; the
	 * inner area is treated as outside.
	 */
	@Override
	public boolean contains(int x, int y) {
		// Points outside the component bounds are never hits, whichever branch follows.
		if ((x < 0) || (y < 0) || (x >= getBounds().width)
				|| (y >= getBounds().height))
			return false;

		// A shown resize handle takes its press wherever it lies, on the band or off it.
		for (Component handle : getComponents()) {
			if ((handle instanceof com.solvalio.pdf.ui.ResizeHandle) && handle.isVisible()
					&& handle.contains(SwingUtilities.convertPoint(this, x, y, handle)))
				return true;
		}

		// - If the annotation has a rotation angle, then test the point
		// against the annotation in page coordinates
		if (getAnnotation().getRotation() % 360 != 0) {
			Point pnt = new Point(x, y);
			pnt = ((PageView) getParent()).convertToPage(this, pnt);

			// The tolerance is in page units: the truncated border width plus the handle size,
			// with the handle size doubled when isFlagR is set. It is not scaled by zoom here.
			int size = (int) ((AbstractLineAnnotation) annotation).getBorderLineWidth() + ResizeHandle2.HANDLE_SIZE
					* (ClientProperties.isFlagR(document) ? 2 : 1);

			return ((SquareAnnotation) getAnnotation()).containsPoint(pnt, size);

		} else {
			// With measurements present, the base hit test is used instead of the border band.
			if (((AbstractLineAnnotation) annotation).getMeasure() != null) {
				return super.contains(x, y);
			}

			// The border width is truncated before zooming. For example, 2.9 at zoom 1.5 gives 2
			// * 1.5 = 3, plus the handle term, in component pixels.
			int size = (int) ((int) ((AbstractLineAnnotation) annotation).getBorderLineWidth() * getZoom())
					+ ResizeHandle2.HANDLE_SIZE * (ClientProperties.isFlagR(document) ? 2 : 1);

			// Points outside the inner rectangle lie on the border band and
			// count as inside; points within the inner rectangle do not.
			return (x < size || x > getBounds().width - size) || (y < size || y > getBounds().height - size);
		}
	}

	/**
	 * Override the default line paint to include the drag handles.
	 */
	@Override
	public void paint(Graphics ga) {
		// The stroke is saved and restored around super.paint so the child handles paint with the
		// caller's stroke.
		Stroke saveStroke = ((Graphics2D) ga).getStroke();
		super.paint(ga);
		((Graphics2D) ga).setStroke(saveStroke);

		paintChildren(ga);
	}

	/**
	 * Move the shape by (dx, dy).
	 */
	@Override
	public void movePoints(int dx, int dy) {
		moveBy(dx, dy);
	}

	/**
	 * Resizes the shape to the rectangle spanned by the first and last point
	 * for drag markers 0 and 1.
	 */
	@Override
	public boolean handleDrag(int marker, Point2D pageAnchorPoint,
			Point2D pagePreviousPoint, Point2D start) {

		// Only markers 0 and 1 resize; other markers are ignored but still report true. Taking the
		// min corner and the absolute extents keeps the size positive when the drag crosses the
		// start point. For example, scale 150 gives 1.5.
		if ((marker == 0)
				|| (marker == 1))
			setBoundsWithScale((int) Math.min(pageAnchorPoint.getX(), start
					.getX()), (int) Math.min(pageAnchorPoint.getY(), start
					.getY()), (int) Math.abs(start.getX()
					- pageAnchorPoint.getX()), (int) Math.abs(start.getY()
					- pageAnchorPoint.getY()), document.getScale() / 100d);
		return true;
	}

	
	/**
	 * Override to provide a more specific title for the shape: its type
	 * (square, area highlighter) not just "properties".
	 */
	@Override
	public int open(Window parent, boolean cancelButton, boolean propsOnly) {
		ShapePropertiesDialog dialog = new ShapePropertiesDialog();

		String title = Messages.Localizer.getString("Square") + " - " + NoteLabels.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$
		// An area-highlight square uses the area highlighter title instead.
		if (((SquareAnnotation) annotation).isAreaHighlight())
			title = Messages.Localizer.getString("AreaHighlighter") + " - " + NoteLabels.translator.getString("AnnotationProperties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		PdfPage page = (PdfPage) this.getPage();
		
		// Page index 0 is used when the view has no page.
		int pageNo = 0;
		if (page != null)
			pageNo = page.getPageIndex();

		return dialog.editAnnotation(parent, 
				document, 
				pageNo, 
				cancelButton,
				(AbstractLineAnnotation) annotation, 
				propsOnly, 
				propsOnly ? NoteLabels.translator.getString("Properties") : title);  //$NON-NLS-1$
	}

	/**
	 * Create a copy
	 */
	@Override
	public AnnotationCapable copyFor(NotesViewer newDocument, PageView page) {
		// The copy is built from the related annotation, not this one; without a related
		// annotation, nothing is copied.
		PdfAnnotation related = getAnnotation().getRelated();
		if (related != null) {
			ShapeAnnotation2 shape = new ShapeAnnotation2(
					(SquareAnnotation) related, new Point2D.Double(0, 0),
					newDocument);
			// The copy takes the new document's zoom, so scale 200 gives 2.0.
			shape.setScale(newDocument.getScale() / 100d);
			return shape;
		}

		return null;
	}
	
	/**
	 * Shows or hides the drag handles together with the view's own handles.
	 */
	@Override
	public void setHighlighted(boolean b) {
		// The drag handles are toggled before the base view's own handles.
		handles.setHandlesVisible(b);
		super.setHighlighted(b);
	}

	/**
	 * Updates the annotation's appearance and then its drag handles.
	 */
	@Override
	public void refresh() {
		super.refresh();

		updateLayout();
	}
	
	/**
	 * Refreshes the appearance before running the base reset.
	 */
	@Override
	protected void onReset() {
		// The appearance is refreshed, handles included, before the base reset runs.
		refresh();
		super.onReset();
	}
	
}
