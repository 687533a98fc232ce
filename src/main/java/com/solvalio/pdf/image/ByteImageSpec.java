/*
 * Exposes a raw byte array, with its width, height and palette, as an alpha mask. Both render and
 * getSource build a new GrayImageSource over a stream source made from the same array, so each
 * call gets its own reader. render also resamples that reader to the clip and scale.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image2.StreamImageSource;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Rectangle;

public class ByteImageSpec extends AlphaMask {

	/**
	 * An image specification that is populated by a raw array of bytes
	 */

	private int width;
	private int height;
	private byte[] data;
	private int[] palette;
	
	public ByteImageSpec (byte[] data, int width, int height, int[] palette) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.palette = palette;
	}

	@Override
	public MaskSource render(ContentProcessor context, Rectangle clip, float scaleX, float scaleY) throws PDFException {
		// create an image source
		PixelSource source = new GrayImageSource(StreamImageSource.createFromBytes(data, 1, width, height), palette);
		Resampler rasterSource = Resampler.create(source, clip, scaleX, scaleY);
		// decodeMap is inherited from AlphaMask and becomes the matte returned by getMatte of the
		// result.
		return new PassThroughRasterSource(rasterSource, decodeMap);		
	}

	@Override
	public PixelSource getSource() throws PDFException {
		return new GrayImageSource(StreamImageSource.createFromBytes(data, 1, width, height), palette);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

}
