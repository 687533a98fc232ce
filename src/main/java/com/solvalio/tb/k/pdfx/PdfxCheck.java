/*
 * Callback set for PDF/X rules. Each method receives one painted item with its graphics state,
 * page index and error sink, and implementations add their results to that sink.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.shading.Shading;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.pdfua.Labeled;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.Shape;

public interface PdfxCheck extends Labeled {
	
	/**
	 * Implementations get glyph bounds from the text operator's metrics, using state.imageParams.
	 */
	void checkPage(AbstractTextOperator textOperator, GraphicsState state, ErrorHandler errors, int pageIndex);
	
	void checkFilledShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex);
	
	void checkStrokedShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex);
	
	/**
	 * The resources and resource manager let implementations resolve color spaces named by the
	 * image or form.
	 */
	void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException;
	
	void checkForm(PdfStream formStream, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException;
	
	/**
	 * Gets a whole stream rather than a painted item, so a report here has no shape to locate.
	 */
	void checkStream(PdfStream content, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager)
			throws PDFException;

	/**
	 * Called for each shading painted with the sh operator.
	 */
	void checkShading(Shading shading, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager)
			throws PDFException;
}
