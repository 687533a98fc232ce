/*
 * Shows an icon (sticky note) annotation on a page and keeps its screen bounds in step with the
 * annotation's bounds in model (page) units. A DragHandler attached at construction supplies
 * resize handles, which setHighlighted shows or hides. handleDrag turns a dragged screen position
 * into new model bounds, and updateBounds maps model bounds back to the screen. Zoom-locked notes
 * keep their screen size once the viewer zoom passes 100%. Property editing opens a
 * StickyNotePropertiesDialog for the wrapped annotation.
 */
package com.solvalio.annotation.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.Point2D;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.NoteDefaults2;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.action.PopupEditor;
import com.solvalio.pdf.action.RotatedBoundsView;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

public class StickyNoteAnnotation extends RotatedBoundsView implements AnnotationCapable, DialogOpener {

	private PdfViewerPanel viewer;
	private DragHandler resizeHandler;

	public StickyNoteAnnotation(IconAnnotation pdfIconAnnotation, Point2D newpage, PdfViewerPanel docView) {
		super(pdfIconAnnotation, newpage, docView);
		this.viewer = docView;
		// The handler is created and attached once, for the life of this view. Only its handle
		// visibility changes later.
		resizeHandler = new DragHandler(this, viewer);
		resizeHandler.attachListeners();
	}

	@Override
	protected PopupEditor createPopup() {
		return new PropertiesDialog(annotation, this, true, viewer);
	}

	@Override
	public Dimension getDefaultSize() {
		return new Dimension(-1, -1);
	}

	@Override
	public int showDialog(Window parent, boolean bAllowDroneProperties) {
		// Same as open with basic set to false.
		return open(parent, bAllowDroneProperties, false);
	}

	@Override
	public int open(Window parent, boolean bAllowDroneProperties, boolean basic) {
		StickyNotePropertiesDialog dlg = new StickyNotePropertiesDialog();
		PdfPage pp = (PdfPage) this.getPage();
		// Falls back to page index 0 when the view is not on a page.
		int pgIndex = 0;
		if (pp != null) {
			pgIndex = pp.getPageIndex();
		}
		return dlg.showForEdit(parent, viewer, pgIndex, bAllowDroneProperties, (IconAnnotation) annotation, Messages.Localizer.translate("StickyNote") + " - " //$NON-NLS-1$ //$NON-NLS-2$
				+ NoteLabels.translator.translate("AnnotationProperties"));
	}

	@Override
	public void movePoints(int dx, int dy) {
		moveBy(dx, dy);
	}

	@Override
	public boolean handleDrag(int dragType, Point2D mouseDown, Point2D dragStart, Point2D p) {
		// Only drag types 0 and 1 move the note, but true is returned for every type. The new
		// top-left is the cursor point, truncated to int, and the current width and height are
		// kept.
		if (dragType == 0 || dragType == 1) {
			int x = (int) p.getX();
			int y = (int) p.getY();

			int width = getWidth();
			int height = getHeight();
			setBounds(x, y, width, height);

			// Example with viewer scale 200 and screenScale 1: zScale is 2, so screen x 100
			// becomes model x 50. A zoom-locked 24-pixel width stays 24 in the model, while an
			// unlocked one becomes 12. At exactly 100% both scales are equal, so the >= here and
			// the > in updateBounds agree.
			double zScale = viewer.getScale() / 100.0 * screenScale;
			// locked notes keep their screen size when zoomed in
			double sizeScale = annotation.isZoomLocked() && (viewer.getScale() / 100.0) >= 1 ? screenScale : zScale;
			modelBounds.setRect(x / zScale, y / zScale, width / sizeScale, height / sizeScale);
			updateAnnotationBounds();
		}
		return true;
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer docView, PageView newpage) {
		// Returns null when the annotation has no related annotation. Otherwise the new view
		// starts at the origin and takes the target viewer's zoom as its scale.
		PdfAnnotation comb = getAnnotation().getRelated();
		if (comb != null) {
			StickyNoteAnnotation ia = new StickyNoteAnnotation((IconAnnotation) comb, new Point2D.Double(0, 0), docView);
			ia.setScale(docView.getScale() / 100.0);
			return ia;
		} else {
			return null;
		}
	}

	@Override
	public void setHighlighted(boolean bHighlighted) {
		resizeHandler.setHandlesVisible(bHighlighted);
		super.setHighlighted(bHighlighted);
	}

	@Override
	public void refresh() {
		// The annotation's bounds are reset after the appearance is refreshed and before the
		// offsets are recomputed. The repaint at the end shows the final state.
		refreshAppearance();
		syncAnnotation();
		updateOffsets();
		repaint();
	}

	public void syncAnnotation() {
		((IconAnnotation) getAnnotation()).resetBounds();
	}

	@Override
	public void updateBounds() {
		Component parent = getParent();
		if (parent instanceof ZoomableComponent) {
			// When zoomed in, a locked note's position scales with the zoom but its size scales
			// only with screenScale. Example with scale 300 and screenScale 1: model (10, 20, 24,
			// 24) becomes screen (30, 60, 24, 24).
			if (annotation.isZoomLocked() && viewer.getScale() / 100.0 > 1) {
				double zScale = viewer.getScale() / 100.0 * screenScale;
				double newX = modelBounds.getX() * zScale;
				double newY = modelBounds.getY() * zScale;
				double newWidth = modelBounds.getWidth() * screenScale;
				double newHeight = modelBounds.getHeight() * screenScale;

				setBounds(new Rectangle((int) newX, (int) newY, (int) newWidth, (int) newHeight));
			} else {
				setBounds(((ZoomableComponent) parent).getTransform().createTransformedShape(modelBounds).getBounds());
			}
		} else {
			// Outside a ZoomableComponent, the view's own transform maps model bounds to the
			// screen.
			setBounds(transform.createTransformedShape(modelBounds).getBounds());
		}
	}

	@Override
	public int getType() {
		// Reports the global NoteDefaults2 mode, so every sticky note view returns the same type
		// at a given moment.
		return NoteDefaults2.getMode();
	}
}
