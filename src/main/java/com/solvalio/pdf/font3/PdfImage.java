/*
 * Exposes a referenced PDF image stream through the ImageSource interface. Every getter resolves
 * the reference and asks the owning document to load the image again, passing null page resources.
 * getImage also stamps a watermark whenever DocumentUtils says the document's reader requires one.
 */
package com.solvalio.pdf.font3;

import com.solvalio.rb.document.DocumentUtils;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.ImageSource;

import java.awt.image.BufferedImage;

public class PdfImage extends PdfFontObject implements ImageSource {

	public PdfImage(PageResourceManager document, PdfReference reference) {
		super(document, reference);
	}

	@Override
	public BufferedImage getImage() throws PDFException {
		// The watermark is applied to the returned image, after decoding.
		BufferedImage img = loadImageData().toImage();
		if (DocumentUtils.needsWatermark(document.getReader())) {
			ImageUtils.addWatermark(img);
		}
		
		return img;
	}

	@Override
	public int getWidth() throws PDFException {
		// Reports the padded width and height of the decoded image rather than the raw values from
		// the stream.
		return loadImageData().getPaddedWidth();
	}

	@Override
	public int getHeight() throws PDFException {
		return loadImageData().getPaddedHeight();
	}

	@Override
	public String getColorSpaceName() throws PDFException {
		return loadImageData().getColorSpaceName();
	}

	@Override
	public String getFilterName() throws PDFException {
		return loadImageData().getFilterName();
	}

	@Override
	public int getBitsPerComponent() throws PDFException {
		return loadImageData().getBitsPerComponent();
	}
	
	@Override
	public int getComponentCount() throws PDFException {
		return loadImageData().getComponentCount();
	}

	protected ImageBase loadImageData() throws PDFException {
		// The cast fails with ClassCastException if the reference does not resolve to a stream.
		return document.loadImage((PdfStream) reference.resolve(), null);
	}
	
}
