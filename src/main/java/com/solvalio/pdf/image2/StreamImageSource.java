/*
 * Base for single-component readers that pull fixed-size packed rows from a stream. The factory
 * methods check the dimensions and pick a subclass by bits per component; each subclass supplies
 * skipRow and unpackNextRow, which consume one row and return its index, or -1 past the end.
 * setBounds discards the rows above its window and records the horizontal window that unpacking
 * applies, so it must come before row reads; readRows repeats unpackNextRow until the requested
 * rows are filled or the image ends.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamImageSource implements PixelSource {
	protected int width;
	protected int height;
	/**
	 * Rows consumed by skipping or unpacking; both stop at height.
	 */
	protected int rowIndex;
	protected InputStream input;

	/**
	 * Window applied to each row; it starts as the whole image.
	 */
	protected Rectangle bounds;

	protected StreamImageSource(InputStream input, int width, int height) throws PDFException {
		this.input = input;
		this.width = width;
		this.height = height;
		this.rowIndex = 0;

		bounds = new Rectangle(width, height);
	}

	public abstract int unpackNextRow(int[] dest, int offset) throws IOException;
	
	protected abstract int skipRow() throws IOException;

	@Override
	public void readRow(int[] dest, int offset) throws PDFException {
		try {
			unpackNextRow(dest, offset);
		} catch (IOException ex) {
			throw new PDFException("Error reading image samples.", ex);
		}
	}

	@Override
	public int readRows(int[] ints, int startOffset, int rows) throws PDFException {
		try {
			int count = 0;
			while (count < rows) {
				// Rows are placed bounds.width ints apart, as unpackNextRow writes bounds.width samples.
				int ret = unpackNextRow(ints, startOffset + count * bounds.width);
				if (ret == -1)
					return count;
				count++;
			}
			return count;
		} catch (IOException ex) {
			throw new PDFException("Error reading image samples.", ex);
		}
	}

	@Override
	public void setBounds(Rectangle row) throws PDFException {
		try {
			// Example: a window at y 4 skips rows 0 to 3; past the last row, skipRow just returns
			// -1.
			for (int x = 0; x < row.y; ++x) {
				skipRow();
			}
			bounds = row;
		} catch (IOException ex) {
			throw new PDFException("Error reading gray image.", ex);
		}
	}

	@Override
	public int getWidth() {
		return bounds.width;
	}

	@Override
	public int getHeight() {
		return bounds.height;
	}
	
	static public StreamImageSource createFromStream(InputStream input, int bitsPerComponent, int width, int height) throws PDFException {
		// The long product keeps this check free of int overflow; a negative bit count counts as 0
		// here and then falls to the default of the switch.
		if (width < 0 || height < 0 || (long) width * Math.max(bitsPerComponent, 0) + 7 > Integer.MAX_VALUE)
			throw new PDFException("Invalid image dimensions: " + width + " x " + height);
		switch (bitsPerComponent) {
			case 16:	return new SixteenBitImageSource(input, width, height);
			case 8: 	return new EightBitImageSource(input, width, height);
			case 4: 	return new FourBitImageSource(input, width, height);
			case 2: 	return new TwoBitImageSource(input, width, height);
			case 1: 	return new OneBitImageSource(input, width, height);
			default: 	throw new PDFException("Invalid image bits: " + bitsPerComponent);			
		}
	}
	
	static public StreamImageSource createFromBytes(byte []imageData, int bitsPerComponent, int width, int height) throws PDFException {
		return createFromStream(new ByteArrayInputStream(imageData), bitsPerComponent, width, height);
	}

	/**
	 * The returned source reads the decoded stream and closes it in close.
	 */
	static public StreamImageSource createFromDictionary(PdfStream imageStream) throws PDFException {
		int width = StringUtil.toInt(imageStream.getResolved("Width"));
		int height = StringUtil.toInt(imageStream.getResolved("Height"));
		int bitsPerComponent = StringUtil.toInt(imageStream.getResolved("BitsPerComponent"));
		return createFromStream(imageStream.getDecodedStream(), bitsPerComponent, width, height);
	}

	@Override
	public final int getNumComponents() {
		return 1;
	}

	@Override
	public void close() {
		// A failing close is logged rather than thrown.
		try {
			input.close();
		} catch (IOException ex) {
			LicenseValidator.logThrowable(ex);
		}
	}
}
