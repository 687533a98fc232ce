/*
 * Draws a form XObject by name (Do) when it passes the visibility checks. apply paints the form
 * with an identity transform, but only if it is visible for the processor's print mode. writeTo
 * writes the Do reference and, when expanded is set, also rebuilds the form's stream content from
 * its current operators.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.document.FormXObject;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.AffineTransform;

public class XObjectOperator implements ContentOperator, VisibilityCheck {
	private FormXObject form;
	private LayerVisibilityChange[] layers;
	private String name;
	private boolean expanded = false;

	public XObjectOperator(FormXObject form, String xname, LayerVisibilityChange[] layers) {
		this.form = form;
		this.layers = layers;
		name = xname;
	}

	@Override
	public void apply(ContentProcessor processor) {
		if (isVisible(processor.isPrinting())) {
			form.paintTransformed(processor, new AffineTransform());
		}
	}
	
	public FormXObject getXObject() {
		return form;
	}
	
	public String getXObjectName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.drawXObject(name);
		
		// Expansion failures are logged, not thrown, and the Do has already been written.
		if (expanded) {
			try {
				expandForm();
			} catch (PDFException e) {
				LicenseValidator.logThrowable(e);
			}
		}
	}
	
	public void setExpanded(boolean flag) {
		expanded = flag;
	}

	@Override
	public ContentOperator copy() {
		// The copy starts with expanded false, whatever this operator's flag is.
		return new XObjectOperator(form, name, layers);
	}
	
	@Override
	public String getName() {
		return "Do"; //$NON-NLS-1$
	}

	public void expandForm() throws PDFException {
		ContentStreamWriter writer = new ContentStreamWriter();
		
		for (int x = 0; x < form.getOperators().size(); x++) {
			form.getOperators().get(x).writeTo(writer);
		}
		
		// The form's dictionary must be a PdfStream, or the cast throws.
		PdfStream stream = (PdfStream)form.getDictionary();
		
		stream.setContent(writer.getRawBytes());
	}

	/**
	 * method that will return true if tests are passed for the print mode passed
	 */
	@Override
	public boolean isVisible(boolean printMode) {
		// The form must be visible and exportable, and also printable when printing. After that,
		// each non-null layer must be printable in print mode or viewable otherwise; a null layers
		// array or null entries add no test.
		if (!form.isVisible() || !form.isExportable() || (printMode && !form.isPrintable()))
			return false;

		if (layers != null) {
			if (printMode) {
				for (LayerVisibilityChange layer : layers) {
					if (layer != null && !layer.isPrintable()) {
						return false;
					}
				}
			} else {
				for (LayerVisibilityChange layer : layers) {
					if (layer != null && !layer.isViewable()) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public void flush() {
		form.clearDirty();
	}
}
