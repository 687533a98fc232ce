package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorConverter;

import java.awt.Rectangle;

/**
 * A pixel source to map the pixels from the source to another colorspace.
 */
public class ColorMappedSource implements PixelSource
{
	/**
	 * The source of the pixel data.
	 */
	private PixelSource source;

	/**
	 * The conversion to use to convert pixels from one colorspace to another.
	 */
	private ColorConverter converter;

	/**
	 * Holds pixel data read from the source image.
	 */
	private int [] sourceSamples;

	/**
	 * Holds the output data to return from this PixelSource.
	 */
	private byte [] outputBytes;

	/**
	 * Creates a new ColorMappedSource over the given source to convert using the given converter.
	 * @param source
	 * @param converter
	 */
	public ColorMappedSource (PixelSource source, ColorConverter converter) {
		this.source = source;
		this.converter = converter;
		// Buffers are sized from the source width at construction and resized in setBounds when
		// bounds change.
		sourceSamples = new int [this.source.getWidth () * this.source.getNumComponents ()];
		outputBytes = new byte [this.source.getWidth ()];
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public void readRow (int[] data, int offset) throws PDFException {
		source.readRow (sourceSamples, 0);
		// Every row is converted to one 8-bit gray byte per pixel regardless of source component
		// count.
		converter.convertToGray (sourceSamples, source.getWidth (), 1, source.getBitsPerComponent(), outputBytes, 0);
		for (int i = 0; i < outputBytes.length; i++) {
			// Masking with 0xFF turns signed bytes back into 0-255.
			data [offset++] = 0xFF & (int) outputBytes [i];
		}
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int readRows (int[] data, int offset, int numRows) throws PDFException {
		for (int i = 0; i < numRows; i++) {
			readRow (data, offset);
			// Output is one sample per pixel, so each row advances offset by the width.
			offset += source.getWidth();
		}
		// Always reports numRows read; it does not check the source for fewer rows.
		return numRows;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getBitsPerComponent () {
		return 8;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getNumComponents () {
		return 1;
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getWidth () {
		return source.getWidth ();
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public int getHeight () {
		return source.getHeight ();
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public void setBounds (Rectangle bounds) throws PDFException {
		source.setBounds (bounds);
		// Buffers follow the new bounds width, matching the narrowed source rows.
		sourceSamples = new int [bounds.width * source.getNumComponents ()];
		outputBytes = new byte [bounds.width];
	}

	/**
	 * From the PixelSource interface.
	 */
	@Override
	public void close () {
		source.close ();
	}
}
