/*
 * A file-attachment annotation component on a PDF page that can be dragged, opens a properties
 * dialog, and keeps its screen bounds and model bounds in step under zoom. The constructor keeps
 * the viewer panel as settings, which supplies the zoom percentage for every bounds calculation.
 * handleDrag turns a new screen position into model bounds, and updateBounds turns model bounds
 * back into screen bounds.
 */
package com.solvalio.annotation.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Point2D;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.OpacityDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.pdf.annotation.LinkAnnotation2;
import com.solvalio.pdf.action.FileAttachmentComponent;
import com.solvalio.viewer.PdfViewerPanel;

public class FileAttachmentAnnotationView extends FileAttachmentComponent implements AnnotationCapable, DialogOpener {
	private PdfViewerPanel settings;
	private DragHandler dialogController;

	public FileAttachmentAnnotationView(LinkAnnotation2 annot, Point2D pdfPoint, PdfViewerPanel pvp) {
		super(annot, pdfPoint, pvp);

		settings = pvp;

		// The drag handler is bound to this component and the panel, and its handles are shown
		// only while the component is highlighted.
		dialogController = new DragHandler(this, settings);
		dialogController.attachListeners();
	}

	@Override
	public Dimension getDefaultSize() {
		return new Dimension(-1, -1);
	}

	@Override
	public int showDialog(Window owner, boolean editable) {
		return open(owner, editable, false);
	}

	@Override
	public int open(Window owner, boolean editable, boolean behavioralOnly) {
		AnnotationPropertiesDialog ad = new AnnotationPropertiesDialog();

		PdfPage page = (PdfPage) getPage();
		// Falls back to page index 0 when the component is not on a PdfPage.
		int i = 0;
		if (page != null) {
			i = page.getPageIndex();
		}

		return ad.showDialog(owner, settings, i, editable, (LinkAnnotation2) annotation, Messages.Localizer.getString("FileAttachment") + " - " + NoteLabels.translator.getString("AnnotationProperties")); //$NON-NLS-1$ //$NON-NLS-2$
	}


	@Override
	public void movePoints(int tx, int ty) {
		moveBy(tx, ty);
	}


	@Override
	public boolean handleDrag(int handleNumber, Point2D sourcePoint, Point2D lastPoint, Point2D currentPoint) {
		// Only handles 0 and 1 move the component, and a move keeps the current pixel size; other
		// handle numbers change nothing but still report true.
		if (handleNumber == 0 || handleNumber == 1) {
			int newX = (int) (currentPoint.getX());
			int newY = (int) (currentPoint.getY());
			int width = getWidth();
			int height = getHeight();
			this.setBounds(newX, newY, width, height);

			// compute the modelBounds
			double scl = ((settings.getScale() / 100.0) * screenScale);
			// With zoom locked at 100% or more, the size is divided by screenScale alone. For
			// example, at 200% with screenScale 1, dropping a 40-pixel icon at x 100 gives model x
			// 50 and model width 40.
			double sizeScl = annotation.isZoomLocked() && (settings.getScale() / 100.0) >= 1.0 ? screenScale : scl;
			modelBounds.setRect(newX / scl, newY / scl, width / sizeScl, height / sizeScl);
			updateAnnotationBounds();
		}
		return true;
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer viewer, PageView pv) {
		return null;
	}

	@Override
	public void setHighlighted(boolean selected) {
		super.setHighlighted(selected);
		dialogController.setHandlesVisible(selected);
	}

	@Override
	public void refresh() {
		// The appearance is refreshed and the annotation bounds reset before the offsets are
		// updated and the component repainted.
		refreshAppearance();
		updateDocumentView();
		updateOffsets();
		repaint();
	}

	public void updateDocumentView() {
		((LinkAnnotation2) getAnnotation()).resetBounds();
	}


	@Override
	public void updateBounds() {
		if (getParent() instanceof ZoomableComponent) {
			// Above 100% with zoom locked, the position follows the zoom but the size scales only
			// by screenScale, so the icon keeps its on-screen size while the page grows.
			if (annotation.isZoomLocked() && (settings.getScale() / 100.0) > 1.0) {
				double scl = ((settings.getScale() / 100.0) * screenScale);
				double x = modelBounds.getX() * scl;
				double y = modelBounds.getY() * scl;
				double w = modelBounds.getWidth() * screenScale;
				double h = modelBounds.getHeight() * screenScale;
				this.setBounds(new Rectangle((int) x, (int) y, (int) w, (int) h));
			} else {
				setBounds(((ZoomableComponent) getParent()).getTransform().createTransformedShape(modelBounds).getBounds());
			}
		} else {
			// Without a zoomable parent, the component's own transform maps the model bounds.
			setBounds(transform.createTransformedShape(modelBounds).getBounds());
		}
	}

	@Override
	public int getType() {
		return OpacityDefaults.getStyle();
	}

}
