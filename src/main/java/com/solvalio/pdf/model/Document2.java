/*
 * Read-only view of a document's pages, images and layers as lists.
 */
package com.solvalio.pdf.model;

import com.solvalio.pdf.PDFException;

import java.util.List;

public interface Document2 {
	List<? extends Page> getPages();

	List<PdfImage> getImages() throws PDFException;

	List<? extends Layer2> getLayers();
}
