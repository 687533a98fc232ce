/*
 * Lets audit code query and adjust the colour space of text, path, image or shading objects
 * through one type, each tied to its owning annotation.
 */
package com.solvalio.preflight.checks.pdfa.page.colorspace.audit.spaces;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorModelBase;
import com.solvalio.tb.g.annotations2.BaseAnnotation;
import com.solvalio.tb.parser.PdfaDocument.UnavailableColorSpaceException;

public interface ObjectColorSpace {

	ColorModelBase getColorSpace() throws PDFException;

	void reprocess() throws PDFException, UnavailableColorSpaceException;

	void applyDefaultRgb() throws PDFException;

	BaseAnnotation getObject();

}
