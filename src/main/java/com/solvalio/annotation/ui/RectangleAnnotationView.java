/*
 * A page widget for a caret annotation that takes its default size from the annotation's
 * attachment icon. When first dragged out it stretches to the dragged rectangle. It opens either
 * the dialog of its first reply's text-markup widget or its own properties dialog. A DragHandler
 * created in the constructor manages its handles and shows them only while the widget is
 * highlighted.
 */
package com.solvalio.annotation.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.n.defaults.NoteDefaults;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.action.MarkupWidget;
import com.solvalio.pdf.action.PathIcon;
import com.solvalio.pdf.action.PopupEditor;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.CaretAnnotation;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class RectangleAnnotationView extends MarkupWidget implements AnnotationCapable, DialogOpener {

	private PdfViewerPanel viewport;
	private CaretAnnotation caretAnnotation;
	DragHandler handleManager;

	/**
	 * The drag handler's listeners are attached here, so handles respond as soon as the view
	 * exists.
	 */
	public RectangleAnnotationView(CaretAnnotation annot, Point2D scale, PdfViewerPanel vp) {
		super(annot, scale, vp);

		caretAnnotation = annot;
		
		viewport = vp;
		
		handleManager = new DragHandler(this, vp);
		handleManager.attachListeners();
	}

	@Override
	public Dimension getDefaultSize() {
		// With no caret annotation the size falls back to NoteDefaults; otherwise the attachment
		// size is scaled through PathIcon, once for the width and once for the height.
		if (caretAnnotation == null)
			return NoteDefaults.getSize();
		else
			return new Dimension(PathIcon.scaled(caretAnnotation.getAttachmentSize()).getWidth(), PathIcon
					.scaled(caretAnnotation.getAttachmentSize()).getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// The stroke is saved before super.paint and restored afterwards, so the children painted
		// next start from the caller's stroke and not one left by the superclass.
		Stroke old = ((Graphics2D) g).getStroke();
		super.paint(g);
		((Graphics2D) g).setStroke(old);
		paintChildren(g);
	}

	@Override
	public boolean handleDrag(int action, Point2D origin, Point2D start, Point2D end) {
		// For actions 0 and 1 the bounds become the rectangle spanned by origin and end, so a drag
		// in any direction gives a positive width and height, with x moved left by 5 times the
		// zoom factor. Example: viewport scale 200, origin (100,40), end (60,90) gives scale 2.0,
		// x = 60 - 10 = 50, y 40, width 40, height 50.
		if (action == 0 || action == 1) {
			double scale = viewport.getScale() / 100.0;

			setBoundsWithScale((int) Math.min(origin.getX(), end.getX()) - (int) (5 * scale), (int) Math.min(origin.getY(),
					end.getY()), (int) Math.abs(end.getX() - origin.getX()), (int) Math.abs(end.getY() - origin.getY()),
					viewport.getScale() / 100.0);
		}
		// Other actions change nothing but still report true.
		return true;
	}

	@Override
	public int showDialog(Window owner, boolean modal) {
		return open(owner, modal, false);
	}

	@Override
	public int open(Window owner, boolean modal, boolean forceOpen) {
		int rc = -1;
		
		// rc stays -1 when the first reply's component is not a TextMarkupAnnotation.
		if (annotation.supportsReply()) {
			JComponent comp = ((AbstractAnnotation) annotation.getReplies().get(0)).getComponent();
			if (comp instanceof TextMarkupAnnotation) {
				rc = ((TextMarkupAnnotation) comp).showDialog(owner, modal);
			}
		} else {
			AnnotationPropertiesDialog3 f = new AnnotationPropertiesDialog3();

			PdfPage pg = (PdfPage) getPage();
			// A missing page falls back to index 0.
			int index = (pg == null) ? 0 : pg.getPageIndex();

			rc = f.show(owner, viewport, index, modal, (CaretAnnotation) annotation,
					Messages.Localizer.translate("InsertText") + " - " + NoteLabels.translator.translate("AnnotationProperties")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return rc;
	}

	@Override
	public AnnotationCapable copyFor(NotesViewer fp, PageView pv) {
		// Builds a view for the related annotation at the target viewer's zoom; returns null when
		// there is no related annotation.
		AbstractAnnotation remote = (AbstractAnnotation) getAnnotation().getRelated();
		if (remote != null) {
			RectangleAnnotationView ta = new RectangleAnnotationView((CaretAnnotation) remote, new Point2D.Double(0, 0),
					fp);
			ta.setScale(fp.getScale() / 100.0);
			return ta;
		}
		return null;
	}

	@Override
	public void movePoints(int dx, int dy) {
		// Annotations whose attachment name is Replace stay where they are.
		if (!((CaretAnnotation) annotation).getAttachmentName().equals("Replace")) //$NON-NLS-1$
			moveBy(dx, dy);
	}

	@Override
	public void setHighlighted(boolean v) {
		super.setHighlighted(v);

		handleManager.setHandlesVisible(v);
	}

	@Override
	protected PopupEditor createPopup() {
		return new PropertiesDialog(annotation, this, true, viewport);
	}

	@Override
	public int getType() {
		// The type comes from NoteDefaults' current mode, not from this instance.
		return NoteDefaults.getMode();
	}

}
