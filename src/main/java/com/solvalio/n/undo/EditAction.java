/*
 * Undoable resize in which execute and undo run the same toggle: the stored bounds are applied to
 * the annotation's component and the component's old bounds are stored in their place, so each
 * call reverses the last one. Stored bounds are rescaled for any zoom change since they were
 * recorded. Rotatable annotations given clip bounds swap their local shape bounds the same way,
 * and notifyChanged swaps the last-modified date likewise.
 */
package com.solvalio.n.undo;

import com.solvalio.graphics.PdfPage;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.FieldWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.Rotatable;
import com.solvalio.util.LicenseValidator;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.command.AbstractCommand;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.Date;

public class EditAction extends AbstractCommand {

	protected PdfAnnotation annotation = null;

	protected Rectangle2D bounds = null;

	private PdfViewerPanel document = null;

	private Date previousDate = null;

	/**
	 * Viewer scale at which the stored bounds were last recorded.
	 */
	protected double previousScale;
	
	// Bounds applied to a rotatable annotation after its component bounds have been set; swapped
	// with the annotation's own at each toggle, as bounds is.
	private Rectangle2D clipBounds = null;

	public EditAction(PdfAnnotation annotation, Rectangle2D newBounds, PdfViewerPanel document) {
		this.annotation = annotation;
		this.bounds = newBounds;
		this.document = document;
		previousDate = this.annotation.getLastModifiedDate();
		previousScale = document.getScale();
	}
	
	public EditAction(PdfAnnotation annotation, Rectangle2D newBounds, PdfViewerPanel document, Rectangle2D clipBounds) {
		this.annotation = annotation;
		this.bounds = newBounds;
		this.document = document;
		previousDate = this.annotation.getLastModifiedDate();
		previousScale = document.getScale();
		this.clipBounds = clipBounds;
	}

	@Override
	public void execute() {
		applyTransform();
	}

	@Override
	public void undo() {
		applyTransform();
	}

	protected void applyTransform() {
		// Bounds stored at scale 1.0 and now shown at 2.0 are doubled before use; getBounds then
		// rounds them out to whole pixels.
		bounds = AffineTransform.getScaleInstance(document.getScale() / previousScale, document.getScale() / previousScale).createTransformedShape(bounds).getBounds2D();
		Rectangle tmp = annotation.getComponent().getBounds();
		((AbstractWidget)annotation.getComponent()).setBoundsAndTransform(bounds.getBounds());

		// The component's bounds from before this change become the value the next toggle
		// restores.
		bounds = tmp;
		previousScale = document.getScale();

		if (annotation instanceof FieldWidget) {
			annotation.recomputeAppearance();
		}
		if (annotation instanceof Rotatable && clipBounds != null) {
			Rectangle2D tmpClip = ((Rotatable)annotation).getLocalShapeBounds();
			((Rotatable)annotation).setLocalShapeBounds(clipBounds);
			clipBounds = tmpClip;
			annotation.invalidateAppearance();
			annotation.recomputeAppearance();
			// Built again here, as the resize does: the handles, placed when the component's resize
			// is handled, read their corners from the appearance.
			try {
				annotation.generateAppearance();
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}

		annotation.getComponent().repaint();
		notifyChanged();
	}

	protected void notifyChanged() {
		// The date before this change is kept so the next toggle can put it back.
		Date tmpPreviousDate = annotation.getLastModifiedDate();
		PdfPage currentPage =(PdfPage) ((AbstractWidget) annotation.getComponent()).getOwnerPage();

		if (currentPage != null) {
			// The change event is sent only while the component belongs to a page.
			document.documentChanged(new DocumentEvent(null, 12, currentPage.getPageIndex(), annotation));
		}

		// Restore the date captured before the previous change
		if (previousDate != null && !(annotation instanceof FieldWidget)) {
			annotation.setModifiedDate(previousDate);
		}

		previousDate = tmpPreviousDate;
	}

	@Override
	public String getName() {

		return MessageFormat.format(NoteLabels.translator.getString("ChangeAnnotation"), annotation.defaultSubject());
	}

}
