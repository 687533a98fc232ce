/*
 * Adapts a DecodeLookupImage as an alpha mask: width and height come from the image, getSource
 * returns its decoder, and render wraps that decoder in a Resampler for the clip and scale, passed
 * through unchanged with the inherited decodeMap as matte.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Rectangle;

public class DecodedImageSpec extends AlphaMask {

	private DecodeLookupImage data;

	/**
	 * An image specification that is populated by a {@link DecodeLookupImage}
	 */
	public DecodedImageSpec (DecodeLookupImage alpha) throws PDFException {
		data = alpha;
	}

	@Override
	public int getHeight() {
		return data.getHeight();
	}

	@Override
	public int getWidth() {
		return data.getWidth();
	}

	@Override
	public MaskSource render(ContentProcessor context, Rectangle clip, float scaleX, float scaleY) throws PDFException {
		// create an image source
		Resampler source = Resampler.create(data.getDecoder(), clip, scaleX, scaleY);
		return new PassThroughRasterSource(source, decodeMap);
	}

	@Override
	public PixelSource getSource() throws PDFException {
		return data.getDecoder();
	}

}
