package com.solvalio.annotation.tool;

import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.form.ButtonField;
import com.solvalio.pdf.form.FormData;
import com.solvalio.pdf.form.field.AcroForm;
import com.solvalio.pdf.ui.RectangleSelectTool;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.fields.attachments.SignatureListener;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Rectangle-select tool that adds a signature field over the dragged area and then hands the new
 * field to the signature listener, if one is set.
 */
public class SignatureFieldTool extends RectangleSelectTool {
	/**
	 * Listener that is notified when a signature field has been created
	 */
	private SignatureListener signatureListener;
	
	/**
	 * Flag passed on to the signature listener
	 */
	private boolean keepOpen;
	
	/**
	 * Creates a new SignatureFieldTool instance
	 */
	public SignatureFieldTool(boolean keepOpen) {
		this.keepOpen = keepOpen;
	}
	
	/**
	 * Sets the signature creation listener
	 * @param signatureListener
	 * 		Listener that is notified when a signature field has been created
	 */
	public void setSignatureListener(SignatureListener signatureListener) {
		this.signatureListener = signatureListener;
	}
	
	@Override
	protected Rectangle selectContent(IPDFPage page, JComponent component, Rectangle2D rect, boolean fit) throws PDFException {
		//Generate a unique field name.  
		String fieldName = "Signature1"; //$NON-NLS-1$
		// The default name is used unchanged when the document has no form yet; otherwise the form
		// supplies the next free name starting from it.
		FormData acroForm = ((PdfPage)page).getDocument().getAcroForm();
		if(acroForm != null) {
			fieldName = ((AcroForm) acroForm).nextSignatureName(fieldName);
		}
		
		//Create annotation		
		final Rectangle2D pageRect = toPageSpace(rect, page, (ZoomableComponent) component);
		final ButtonField field = (ButtonField) ((PdfPage)page).addFormField("signature", fieldName, pageRect, 0);
		// The selection is cleared before the listener runs, so it is gone by the time any dialog
		// from the listener appears.
		cancelSelection();

		if (signatureListener != null) {
			// The listener runs on a later event-queue pass, after this selection handling has
			// returned, so it sees the field already added and the selection cleared.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Frame frame = null;
					// The owner frame stays null when the component is not in a window or its
					// window is a dialog rather than a frame.
					Window windowForComponent = SwingUtilities.windowForComponent(component);
					if (windowForComponent != null && windowForComponent instanceof Frame){
						frame = (Frame) windowForComponent;
					}
										
					signatureListener.fieldCreated(frame, component, field, keepOpen, true);
				}
			});			
		}
		// Always null; the field is added to the page directly instead of being returned as a
		// selected area.
		return null;
	}
		
	/**
	 * Convert a rectangle in view space to a rectangle in page space
	 * @param r
	 * 		Bounding rectangle to convert
	 * @param page
	 * 		Page whose display offset is applied
	 * @param zoomable
	 * 		View to convert from
	 * @return
	 * 		The rectangle in page space
	 */
	private Rectangle2D toPageSpace(Rectangle2D r, IPDFPage page, ZoomableComponent zoomable){
		// Removes the component offset, then divides by the scale. Example: x 250 with offset 50
		// at scale 2 gives 100.
		double newx = (r.getX() - zoomable.getX()) / zoomable.getEffectiveScale();
		double newy = (r.getY() - zoomable.getY())/ zoomable.getEffectiveScale();
		double neww = r.getWidth() / zoomable.getEffectiveScale();
		double newh = r.getHeight()/ zoomable.getEffectiveScale();
		r = new Rectangle2D.Double(newx, newy, neww, newh);

		//Look for a rotation matrix
		AffineTransform xform = zoomable.getRotatedTransform();
		// Rotation can turn the rectangle, so its axis-aligned bounds are taken; with no rotation
		// the rectangle is kept as is.
		if (!xform.isIdentity()) {
			//Transform rectangle to page space
			Shape flattened = xform.createTransformedShape(r);
			r = flattened.getBounds2D();
		}

		//Apply page display offset
		r.setFrame(r.getX() + page.getDisplayX(), r.getY() + page.getDisplayY(), r.getWidth(), r.getHeight());		
		return r;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.solvalio.pdf.ui.RectangleSelectTool#getToolTitle()
	 */
	@Override
	protected String getToolTitle() {
		return NoteLabels.translator.translate("AddSignatureField"); //$NON-NLS-1$
	}

}
