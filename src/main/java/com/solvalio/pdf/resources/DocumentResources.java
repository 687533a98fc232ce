package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;

import java.util.List;

/** The fonts and images of a document, and the images as placed on each page. */
public interface DocumentResources {
	public List<? extends FontInfo> getFonts();

	public List<? extends ImageSource> getImages();

	/**
	 * Entries carry the page and bounds of a placement, unlike the images of getImages.
	 */
	public List<ImageInfo> getPageImages() throws PDFException;
}
