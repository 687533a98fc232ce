/*
 * Adapts the image XObject reached through a LinkAnnotation to ObjectColorSpace. The colour space
 * comes from the ColorSpace entry of the image dictionary, resolved against the annotation's
 * effective resources. When those resources define a Default space for the resulting model's type,
 * that space's decoder is reported instead. reprocess reloads the image so the same lookups run
 * against the current resources.
 */
package com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.XObjectOperator2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.g.annotations2.LinkAnnotation;

public class ImageColorSpace implements ObjectColorSpace {

	private LinkAnnotation imageObject;

	public ImageColorSpace(LinkAnnotation imageObject) {
		this.imageObject = imageObject;
	}

	@Override
	public ColorModelBase getColorSpace() throws PDFException {
		// With no ColorSpace entry the converter stays null and the method returns null.
		PdfObject colorSpaceEntry = imageObject.getText().getImageObject().getXObject().getDictionary().get("ColorSpace");
		ColorConverter converter = null;
		if (colorSpaceEntry != null) {
			PageResourceManager manager = imageObject.getDocument().sourceDocument.getResourceSource();
			PageResources resources = imageObject.getEffectiveResources();
			converter = manager.loadAppearance(colorSpaceEntry, resources);
		}
		ColorModelBase colorModel = null;
		if (converter != null) {
			colorModel = converter.getColorDecoder();

			if (colorModel != null) {
				// Example: a model whose componentCount is 5 is replaced by the decoder of
				// DefaultRGB when the resources define it. Otherwise the image's own model is
				// returned unchanged.
				ColorConverter defaultConverter = new DefaultColorSpaces(imageObject).getDefaultSpaceForType(colorModel.componentCount());

				if (defaultConverter != null) {
					return defaultConverter.getColorDecoder();
				}

			}
		}

		return colorModel;
	}

	@Override
	public void reprocess() throws PDFException {
		// Reloading the image makes its colour space resolve against resources changed since
		// loading.
		// The cached image is dropped first, so loading reads the stream again.
		XObjectOperator2 imageOp = imageObject.getText().getImageObject();
		PdfStream stream = imageOp.getXObject().getDictionary();
		PageResourceManager manager = imageObject.getDocument().sourceDocument.getResourceSource();
		manager.evictImage(stream.getReference());
		// The freshly loaded image replaces the operator's XObject, so the next getColorSpace
		// reads the reloaded dictionary.
		imageOp.setXObject(manager.loadImage(stream, imageObject.getEffectiveResources()));
	}

	@Override
	public BaseAnnotation getObject() {
		return imageObject;
	}

	@Override
	public void applyDefaultRgb() throws PDFException {
		new DefaultColorSpaces(imageObject).setDefaultRgb();
	}

	/**
	 * Same lookup as getColorSpace but without the Default substitution, giving the image's own
	 * converter.
	 */
	public ColorConverter getResource() throws PDFException {
		PdfObject colorSpaceEntry = imageObject.getText().getImageObject().getXObject().getDictionary().get("ColorSpace");
		ColorConverter converter = null;
		if (colorSpaceEntry != null) {
			PageResourceManager manager = imageObject.getDocument().sourceDocument.getResourceSource();
			PageResources resources = imageObject.getEffectiveResources();
			converter = manager.loadAppearance(colorSpaceEntry, resources);
		}
		return converter;
	}

	/**
	 * The unresolved ColorSpace entry, or null when the dictionary has none.
	 */
	public PdfObject getPdfObject() throws PDFException {
		return imageObject.getText().getImageObject().getXObject().getDictionary().get("ColorSpace");
	}

}
