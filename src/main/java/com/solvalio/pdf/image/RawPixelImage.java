/*
 * Wraps a width-by-height buffer of 8-bit gray samples as an alpha mask, which
 * AlphaMask.createImage builds from a JPEG 2000 soft mask; render scales it through a Resampler,
 * while getSource reads it unscaled.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.image2.StreamImageSource;

import java.awt.Rectangle;

public class RawPixelImage extends AlphaMask {

	private int width;
	private int height;
	private byte[] data;

	/**
	 * The array is kept as passed, not copied.
	 */
	public RawPixelImage(byte[] data, int width, int height) {
		super();
		this.data = data;
		this.width = width;
		this.height = height;
	}

	@Override
	public MaskSource render(ContentProcessor cs, Rectangle rect, float hs, float vs) throws PDFException {
		// A new source is built on each call because the Resampler calls setBounds on it and then
		// reads rows from it.
		Resampler resampler = Resampler.create(new GrayImageSource(StreamImageSource.createFromBytes(data, 8, width, height), GrayImageSource.identityMap), rect, hs, vs);
		// decodeMap holds the soft mask's Matte values times 255, or null when there is no Matte
		// entry.
		return new PassThroughRasterSource(resampler, decodeMap);
	}

	@Override
	public PixelSource getSource() throws PDFException {
		return new GrayImageSource(StreamImageSource.createFromBytes(data, 8, width, height), GrayImageSource.identityMap);
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

}
