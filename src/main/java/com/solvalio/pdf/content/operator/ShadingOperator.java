/*
 * Paints a shading with a ContentProcessor's default fill and writes it back as an sh operator
 * that names its resource. Painting is skipped for shadings on hidden layers and when a clip
 * exists whose bounds are empty.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.rb.shading.Shading;

public class ShadingOperator implements ConditionalOperator, VisibilityCheck {
	private Shading shading;
	private String name;
	/**
	 * Null means no layer restriction.
	 */
	private LayerVisibilityChange optionalContents[];

	public ShadingOperator(Shading shading, String name, LayerVisibilityChange optionalContents[]) {
		this.shading = shading;
		this.name = name;
		this.optionalContents = optionalContents;
	}

	@Override
	public void apply(ContentProcessor contentProcessor) {
		if (!isVisible(contentProcessor.isForDisplay())) {
			return;
		}

		// An empty clip rectangle means nothing could show, so the shading is not painted.
		if (contentProcessor.getClip() != null && contentProcessor.getClip().getBounds2D().isEmpty()) {
			return;
		}

		if (!isRenderingEnabled(contentProcessor)) {
			contentProcessor.paintShading(shading, ContentProcessor.DEFAULT_FILL);
		}
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		// Only the stored resource name is written, as a PDF name operand; the Shading object
		// itself is not written.
		contentStreamWriter.writeNameOperator("sh", new PdfName(name));
	}

	@Override
	public ContentOperator copy() {
		return new ShadingOperator(shading, name, optionalContents);
	}

	@Override
	public String getName() {
		return "sh";
	}

	public Shading getShading() {
		return shading;
	}

	public String getResourceName() {
		return name;
	}

	@Override
	public boolean isVisible(boolean forDisplay) {
		// Same rule as for paths: display mode asks isViewable, otherwise isVisible, and null
		// entries are skipped.
		if (optionalContents != null) {
			if (forDisplay) {
				for (LayerVisibilityChange vc : optionalContents) {
					if (vc != null && !vc.isViewable()) {
						return false;
					}
				}
			} else {
				for (LayerVisibilityChange vc : optionalContents) {
					if (vc != null && !vc.isVisible()) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
