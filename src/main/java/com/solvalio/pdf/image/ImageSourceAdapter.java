/*
 * Lets any ImageBase serve as an AlphaMask. Sizes are the image's padded dimensions. render scales
 * the image through its own createPainter and converts the result using the inherited decodeMap.
 * getSource returns the unscaled decoder mapped through the image's color space.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Rectangle;

/**
 * Provides a Mask interface for ImageBase implementors.
 *
 */
public class ImageSourceAdapter extends AlphaMask {
	private ImageBase source;
	
	public ImageSourceAdapter(ImageBase source) {
		this.source = source;
	}
	
	@Override
	public int getWidth() {
		return source.getPaddedWidth();
	}
	
	@Override
	public int getHeight() {
		return source.getPaddedHeight();
	}
	
	@Override
	public MaskSource render(ContentProcessor cp, Rectangle clipDestination, float xImageScale, float yImageScale) throws PDFException {
		RenderParams params = source.createPainter(cp, clipDestination, xImageScale, yImageScale);
		// Colour conversion is applied against the inherited matte values.
		return new ColorConvertedRaster(params.source, params.colorSpace, decodeMap);
	}

	@Override
	public PixelSource getSource() throws PDFException {
		return new ColorMappedSource(source.getDecoder(), source.getColorSpace());
	}
}
