/*
 * Creates stamp annotations through the inherited factory and then gives each one a generated
 * appearance. Every createStamp override casts the superclass result to StampAnnotation and passes
 * it to applyAppearance. That method regenerates the annotation's appearance entries from the
 * document's parser. If an AP entry results, it converts that entry into the annotation's
 * appearance object using the document's layer context.
 */
package com.solvalio.jb.graphics;

import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.annotation.CommentExport;
import com.solvalio.pdf.annots.IStampAnnotation;
import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.render.RenderSettings;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;

import java.awt.Color;
import java.awt.Image;

public class AppearanceFactory extends AnnotationFactory {
	/**
	 * Kept here because applyAppearance needs the document for both the parser and the layer
	 * context.
	 */
	private ProcessDocument document;

	public AppearanceFactory(ProcessDocument document) {
		super(document);
	
		this.document = document;
	}

	@Override
	public IStampAnnotation createStamp(Image image, RenderSettings opts) {
		StampAnnotation ann = (StampAnnotation) super.createStamp(image, null);
		applyAppearance(ann);
		return ann;
	}

	@Override
	public IStampAnnotation createStamp(String str, Color color) {
		StampAnnotation ann = (StampAnnotation) super.createStamp(str, color);
		applyAppearance(ann);
		return ann;
	}

	@Override
	public IStampAnnotation createStamp(String str, Color color, double size) {
		StampAnnotation ann = (StampAnnotation) super.createStamp(str, color, size);
		applyAppearance(ann);
		return ann;
	}

	@Override
	public IStampAnnotation createStamp(IPDFPage page) throws PDFException {
		StampAnnotation ann = (StampAnnotation) super.createStamp(page);
		applyAppearance(ann);
		return ann;
	}

	/**
	 * The AP entry is read only after regeneration, so the check below sees the newly built
	 * dictionary. A PDFException is logged and swallowed, so callers still get the stamp, just
	 * without a rebuilt appearance.
	 */
	private void applyAppearance(StampAnnotation ann) {
		try {
			AnnotationAppearance.regenerateAppearance(DocumentUtils.getParser(document), ann, document);
			
			if (ann.getDictionary().get("AP") != null){
				ann.setAppearance(CommentExport.buildAppearance((PdfDictionary) ann.getDictionary().get("AP"), document.getLayerContext(), null));
			}
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}
	}

}
