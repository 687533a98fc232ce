package com.solvalio.annotation.ui;

import com.solvalio.pdf.PDFException;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.AnnotationDefaults2;
import com.solvalio.n.thumbnail.StampFiles;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.annotations.view.ActionIcons;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.Point2D;

public class ShapeAnnotationView extends BaseAnnotationView implements AnnotationCapable {
	/**
	 * Context for this view.
	 */
	private PdfViewerPanel context;

	/**
	 * Drag handler used for the resize and reshape handles.
	 */
	private DragHandler handles;

	/**
	 * Constructs the view for `stamp`, anchored at `location` within `vc`.
	 */
	public ShapeAnnotationView(StampAnnotation stamp, Point2D location, PdfViewerPanel vc) {
		super(stamp, location, vc);

		this.context = vc;

		handles = new DragHandler(this, context);
		handles.addBoundsHandles();
		handles.addCornerHandles();
		handles.addEdgeHandles();
	}

	/**
	 * Updates the offsets, then refreshes the view.
	 */
	@Override
	protected void refreshAppearance() {
		// In this view the offsets are updated before the base refresh, the reverse of the callout
		// view.
		updateOffsets();
		super.refreshAppearance();
	}

	/**
	 * Returns the saved default size for new shape annotations.
	 */
	@Override
	public Dimension getDefaultSize() {
		return AnnotationDefaults2.getSize();
	}

	/**
	 * Paints the annotation's appearance and, for a fast signature, its icon
	 * near the top-left corner.
	 */
	@Override
	public void paint(Graphics g) {
		Stroke origStroke = ((Graphics2D) g).getStroke();

		// The base paint may change the stroke, so it is restored before children and the icon are
		// drawn.
		super.paint(g);

		((Graphics2D) g).setStroke(origStroke);

		paintChildren(g);

		if (((StampAnnotation) getAnnotation()).isFastSignature()) {
			// The icon sits 2 pixels from the left and one border width down.
			ActionIcons.fastSignatureIcon.paintIcon(this, g, 2, (int) annotation.getBorderWidth());
		}
	}

	/**
	 * Moves the annotation location in page space.
	 */
	@Override
	public void movePoints(int pageX, int pageY) {
		moveBy(pageX, pageY);
	}

	/**
	 * Type 0 rescales the annotation by its text metrics scale and moves it;
	 * type 1 sets its bounds from the dragged rectangle.
	 */
	@Override
	public boolean handleDrag(int cursorType, Point2D pressed, Point2D last, Point2D dragged) {

		double zoom = context.getZoomPercent() / 100.0;

		if (cursorType == 0) {
			// The bounds are scaled by the text metrics scale, then the view is repositioned; a
			// width and height of -1 leaves the size to setBoundsWithScale.
			double textMetricsScale = ((StampAnnotation) annotation).getScale();
			annotation.setBounds(annotation.getBounds().getX(), annotation.getBounds().getY(), annotation.getBounds().getWidth() * textMetricsScale, annotation.getBounds().getHeight() * textMetricsScale);

			updateOffsets();
			setBoundsWithScale((int) Math.min(pressed.getX(), dragged.getX()), (int) Math.min(pressed.getY(), dragged.getY()), -1, -1, context.getZoomPercent() / 100.0);
		} else if (cursorType == 1) {
			// Uses the top-left corner and absolute size, so dragging in any direction gives a
			// positive rectangle.
			setBoundsWithScale((int) Math.min(pressed.getX(), dragged.getX()), (int) Math.min(pressed.getY(), dragged.getY()), (int) Math.abs(dragged.getX() - pressed.getX()), (int) Math.abs(dragged.getY() - pressed.getY()), zoom);
		}

		return true;
	}

	/**
	 * Shows the modal properties dialog for this annotation and returns the
	 * user's choice.
	 */
	@Override
	public int open(Window parent, boolean isSingle, boolean readOnly) {
		ShapePropertiesDialog2 dialog = new ShapePropertiesDialog2();
		PdfPage pdfPage = (PdfPage) getPage();
		int pageIndex = 0;
		if (pdfPage != null) {
			pageIndex = pdfPage.getPageIndex();
		}
		return dialog.show(parent, context, pageIndex, isSingle, (StampAnnotation) annotation, readOnly, (readOnly ? NoteLabels.translator.getString("Properties") : annotation.getTitle() + " - " + NoteLabels.translator.getString("AnnotationProperties")));
	}

	/**
	 * Returns a copy of this view for the notes viewer, rebuilt from the stamp
	 * description when there is one, or null when no copy could be made.
	 */
	@Override
	public AnnotationCapable copyFor(NotesViewer notesViewer, PageView targetPageView) {
		PdfAnnotation copiedAnnot = null;

		// When the stamp has a description, the copy is rebuilt from it; createCopy is the
		// fallback if that fails or there is no description.
		if (((StampAnnotation) getAnnotation()).getDescription() != null) {
			try {
				copiedAnnot = StampFiles.importFdf(((StampAnnotation) getAnnotation()).getDescription(), ((StampAnnotation) getAnnotation()).copySubstitutions(), ((ProcessDocument) context.getDocument()).getLayerContext(), ((StampAnnotation) getAnnotation()).isFastSignature());
				((StampAnnotation) getAnnotation()).copyTitleTo(copiedAnnot);
			} catch (PDFException e) {
				LicenseValidator.handleException(e);
			}
		}
		if (copiedAnnot == null) {
			copiedAnnot = getAnnotation().copyDeep();
		}

		if (copiedAnnot != null) {
			try {
				ProcessDocument doc = (ProcessDocument) context.getDocument();
				DocumentUtils.refreshAppearance(doc, (StampAnnotation) copiedAnnot);
				// Rebuilds the copy's appearance from its refreshed AP entry.
				if (copiedAnnot.getDictionary().getResolved("AP") != null) {
					copiedAnnot.setAppearance(CommentExport.buildAppearance((PdfDictionary) copiedAnnot.getDictionary().getResolved("AP"), doc.getLayerContext(), null));
				}
			} catch (PDFException e) {
				// a failed refresh is logged and the copy is still used
				LicenseValidator.handleException(e);
			}

			// offset the rotation by the page view's rotation
			int rotation = ((StampAnnotation) getAnnotation()).getRotation();
			// The page view's rotation is taken off so the copy's saved rotation is not rotated
			// twice; resizeTo adds it back.
			int zoomableComponentRotation = (int) Math.toDegrees(targetPageView.getRotationAngle());
			((StampAnnotation) copiedAnnot).setRotation(rotation - zoomableComponentRotation, true);
			// The copy's appearance is final now: it is detached from the stamp page it shares with
			// the original (copy() hands the page on), so no later resetPage rebuilds it unrotated.
			((StampAnnotation) copiedAnnot).setPage(null);

			ShapeAnnotationView annotView = new ShapeAnnotationView((StampAnnotation) copiedAnnot, new Point2D.Double(0, 0), notesViewer);
			annotView.setScale(notesViewer.getZoomPercent() / 100.0);
			return annotView;
		}

		return null;
	}

	/**
	 * Switches this view's drag handles on or off.
	 */
	@Override
	public void setActive(boolean enabled) {
		handles.setHandlesEnabled(enabled);
		super.setActive(enabled);
	}

	/**
	 * Refreshes the shape's appearance and adds the component's rotation to
	 * the annotation's rotation.
	 */
	@Override
	public void scrollToShow(ZoomableComponent zoomable) {
		try {
			ProcessDocument doc = (ProcessDocument) context.getDocument();
			DocumentUtils.refreshAppearance(doc, (StampAnnotation) annotation);

			// Appearance is rebuilt only when an AP entry exists; otherwise the refreshed stamp
			// keeps its current one.
			if (annotation.getDictionary().getResolved("AP") != null) {
				annotation.setAppearance(CommentExport.buildAppearance((PdfDictionary) annotation.getDictionary().getResolved("AP"), ((ProcessDocument) context.getDocument()).getLayerContext(), null));
			}
		} catch (PDFException e) {
			// a failed refresh is logged and the current appearance is kept
			LicenseValidator.handleException(e);
		}

		((StampAnnotation) annotation).setRotation((int) (((StampAnnotation) annotation).getRotation() + Math.toDegrees(zoomable.getRotationAngle())), false);

		super.scrollToShow(zoomable);
	}

	/**
	 * Updates the offsets and the transform.
	 */
	@Override
	public void updateOffsets() {
		super.updateOffsets();
		updateTransform();
	}

	/**
	 * Returns a hit radius of 10, scaled down below 100% zoom.
	 */
	@Override
	public double getDragThreshold() {
		double radius = 10;
		double zoom = context.getZoomPercent();

		// At 50% zoom the radius is 5; at or above 100% it stays 10.
		if (zoom < 100) {
			radius = radius * zoom / 100;
		}

		return radius;
	}

	/**
	 * Returns the mode new shape annotations start in.
	 */
	@Override
	public int getType() {
		return AnnotationDefaults2.getMode();
	}
}
