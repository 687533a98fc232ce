package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.codec.StreamDecoder;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Rectangle;

public class ByteImageSpec extends AlphaMask {

	/**
	 * An image specification that is populated by a raw array of bytes
	 */

	private int bitsPerComponent;
	private int width;
	private byte[] data;
	private int[] palette;
	
	public ByteImageSpec (byte[] data, int bitsPerComponent, int width, int[] palette) {
		this.data = data;
		this.bitsPerComponent = bitsPerComponent;
		this.width = width;
		this.palette = palette;
	}

	@Override
	public MaskSource createSource(ContentProcessor context, Rectangle clip, float scaleX, float scaleY) throws PDFException {
		// create an image source
		PixelSource source = new GrayImageSource(StreamDecoder.decode(data, 1, bitsPerComponent, width), palette);
		Resampler rasterSource = Resampler.create(source, clip, scaleX, scaleY);
		return new PassThroughRasterSource(rasterSource, indices);		
	}

	@Override
	public PixelSource getSource() throws PDFException {
		// A new decoder is built on every call, so each returned source is independent.
		return new GrayImageSource(StreamDecoder.decode(data, 1, bitsPerComponent, width), palette);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

}
