/*
 * A unit of work run against a viewer panel; it may fail with PDFException.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.PDFException;

public interface DocumentTask
{
	public void execute(PdfViewerPanel aViewerPanel) throws PDFException;
}
