/*
 * Adapts the shading operation that is current in an AppearanceAnnotation's appearance to
 * ObjectColorSpace. The colour model comes from the shading's ColorConverter and is replaced by a
 * matching Default space when the resources define one. reprocess registers the document's CMYK
 * space as DefaultCMYK instead of re-reading the shading.
 */
package com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.ShadingOperator;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.rb.shading.Shading;
import com.solvalio.tb.g.annotations2.AppearanceAnnotation;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.parser.PdfaDocument.UnavailableColorSpaceException;

public class ShadingColorSpace implements ObjectColorSpace {

	private AppearanceAnnotation shadingObject;

	public ShadingColorSpace(AppearanceAnnotation shadingObject) {
		this.shadingObject = shadingObject;
	}

	@Override
	public ColorModelBase getColorSpace() throws PDFException {
		// Throws ClassCastException unless the current operation is a ShadingOperator. The
		// instanceof test below only filters out a null shading.
		Shading shading = ((ShadingOperator) shadingObject.getAppearance().getCurrentOperation()).getShading();
		if (shading instanceof Shading) {
			ColorConverter converter = shading.getColorSpace();
			ColorModelBase colorModel = converter.getColorDecoder();

			if (colorModel != null) {
				ColorConverter defaultConverter = new DefaultColorSpaces(shadingObject).getDefaultSpaceForType(colorModel.componentCount());

				if (defaultConverter != null) {
					return defaultConverter.getColorDecoder();
				}

			}
			
			// Reached when the converter has no decoder or no Default space applies. The converter
			// itself is returned only if it is a ColorModelBase, else null.
			if(converter instanceof ColorModelBase) {
				return (ColorModelBase) converter;
			}
		}
		return null;

	}

	@Override
	public void reprocess() throws PDFException, UnavailableColorSpaceException {
		Shading shading = ((ShadingOperator) shadingObject.getAppearance().getCurrentOperation()).getShading();
		if (shading instanceof Shading) {
			ColorConverter converter = shading.getColorSpace();
			ColorModelBase colorModel = converter.getColorDecoder();
			if (colorModel != null) {
				// UnavailableColorSpaceException from the document passes to the caller.
				new DefaultColorSpaces(shadingObject).setDefaultCmyk();
			}
		}

	}

	@Override
	public BaseAnnotation getObject() {
		return shadingObject;
	}

	@Override
	public void applyDefaultRgb() throws PDFException {
		new DefaultColorSpaces(shadingObject).setDefaultRgb();
	}

	public ColorConverter getResource() {

		// Raw shading converter, with no Default substitution, or null when there is no shading.
		Shading shading = ((ShadingOperator) shadingObject.getAppearance().getCurrentOperation()).getShading();
		if (shading instanceof Shading) {
			return  (shading).getColorSpace();
		}
		return null;
	}
}
