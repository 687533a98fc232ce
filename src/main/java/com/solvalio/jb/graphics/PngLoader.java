/*
 * Reads a PNG stream and appends it to a document as a new page holding just that image. The first
 * reader ImageIO offers for the png suffix decodes image 0 of the stream. The image is wrapped
 * with one resolution for both axes and the given bits per sample, a page sized from its
 * dimensions scaled by 72 is created, and the image is placed on it before the page is added.
 */
package com.solvalio.jb.graphics;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.PlacedImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class PngLoader {
	
	public static void importPng(ProcessDocument document, InputStream src, int resolution, int bitsPerSample) throws PDFException, IOException {
		Iterator<?> it = ImageIO.getImageReadersBySuffix("png"); //$NON-NLS-1$
		if (it.hasNext()) {
			ImageReader reader = (ImageReader) it.next();
			reader.setInput(ImageIO.createImageInputStream(src));
			BufferedImage lBufImage = reader.read(0);
			
			PlacedImage img = new PlacedImage(lBufImage, resolution, resolution, bitsPerSample, 0.0F);
			PdfPage page = DocumentUtils.createPageSized(document, img.getHeight()*72.0, img.getWidth()*72.0);
			ImagePlacer.placeImage(page, img);
			document.addPage(page);
		} else {
			// Reached when ImageIO has no reader registered for the png suffix.
			throw new PDFException("No reader for PNG files."); //$NON-NLS-1$
		}
	}
}
