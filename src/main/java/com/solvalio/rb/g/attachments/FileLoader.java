/*
 * Contract for loading a document into a viewer either from a file path with a password and size
 * hints, or from a URL.
 */
package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.PDFException;
import com.solvalio.viewer.PdfViewerPanel;

import java.net.URL;

public interface FileLoader {

	public abstract void loadFile(PdfViewerPanel viewer, String password, String filePath, int widthHint, int heightHint) throws PDFException;

	public abstract void loadUrl(PdfViewerPanel viewer, URL pdfURL) throws PDFException;

}
