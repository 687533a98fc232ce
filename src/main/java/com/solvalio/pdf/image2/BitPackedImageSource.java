/*
 * Reads packed image samples of any bit depth from a stream, one row at a time, and unpacks each
 * sample into its own int. create validates the parameters and sends 8-bit data to the byte
 * subclass; other depths use the bit-by-bit loop here. setBounds discards the rows above its
 * rectangle and records the horizontal window that later unpackNextRow calls apply, so it must
 * come before row reads.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

public class BitPackedImageSource implements PixelSource {
	protected int width;
	protected int height;
	protected int components;
	/**
	 * Rows unpacked so far; unpackNextRow returns -1 once this reaches height.
	 */
	protected int rowsRead;
	protected byte []rowBuffer;
	protected InputStream input;
	protected Rectangle bounds;

	private int bitsPerSample;

	protected BitPackedImageSource(InputStream input, int width, int height, int bitsPerSample, int components) {
		this.input = input;
		this.width = width;
		this.height = height;
		this.bitsPerSample = bitsPerSample;
		this.components = components;
		rowsRead = 0;
		
		// Rows are padded to whole bytes: width 3, 2 bits and 3 components make 18 bits, so 3
		// bytes.
		rowBuffer = new byte[(width * bitsPerSample * components + 7) / 8];
		bounds = new Rectangle(width, height);
	}
	
	@Override
	public int getBitsPerComponent() {
		return bitsPerSample;
	}
	
	public static BitPackedImageSource create(InputStream input, int width, int height, int bitsPerSample, int components) throws PDFException {
		if (bitsPerSample <= 0 || components <= 0)
			throw new PDFException("Invalid image samples: " + bitsPerSample + " bits, " + components + " components");
		// The long product keeps the row-size arithmetic in the constructor within int range.
		if (width < 0 || height < 0 || (long) width * bitsPerSample * components + 7 > Integer.MAX_VALUE)
			throw new PDFException("Invalid image dimensions: " + width + " x " + height);
		if (bitsPerSample == 8)
			return new ByteImageSource(input, width, height, components);
		
		return new BitPackedImageSource(input, width, height, bitsPerSample, components);
	}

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
				// Rows are placed back to back, bounds.width * components ints apart. This uses the
				// bounds width, not the full image width.
				int ret = unpackNextRow(ints, startOffset + count * bounds.width * components);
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
			// Discards row.y rows so that reading resumes at the top of the window.
			for (int x = 0; x < row.y && rowsRead < height; ++x) {
				FileUtils.readFully(input, rowBuffer);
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

	@Override
	public final int getNumComponents() {
		return components;
	}

	@Override
	public void close() {
		try {
			input.close();
		} catch (IOException ex) {
			LicenseValidator.logThrowable(ex);
		}
	}
	
	/**
	 * Writes bounds.width * components samples starting at offset and returns the index of the row
	 * read, or -1 after the last row.
	 */
	synchronized public int unpackNextRow(int[] dest, int offset) throws IOException, PDFException {
		if (rowsRead >= height)
			return -1;
		
		FileUtils.readFully(input, rowBuffer);
		
		// Bit offset of the first sample in the window, split into a byte index and a bit within
		// that byte, counted from the most significant bit.
		int startBit = bounds.x * components * bitsPerSample;
		int startByte = startBit / 8;
		startBit %= 8;
		
		// Example: startBit 3 gives mask 16 and shift 4, which select the fourth bit from the
		// left.
		int mask = 128 >> startBit;
		int shift = 7 - startBit;
		
		// Allow odd number of bits per component
		int total = 0;
		boolean eof = false;
		int bit = 0;
		int self = this.bounds.width;
		int compcount = components;
		int sampleshift = bitsPerSample;
		int x;
		int mark = rowBuffer[startByte] & 0xFF; 
		
		for (x = 0; x < self; ++x) {
			int thiscomp = compcount;
			while (thiscomp-- > 0) {
				// Read 1 sample
				int total2 = 0;
				int shift2 = sampleshift;
				while (shift2-- > 0) {
					if (eof)
						throw new PDFException("Unexpected end of image.");
					// Bits are appended high to low; when the mask empties the next byte is
					// loaded, and running past the buffer fails only if another bit is then
					// needed.
					bit = (mark & mask) >> shift;
					total2 = (total2 << 1) | bit;
					mask >>= 1;
					shift--;
					if (mask == 0) {
						mask = 128;
						shift = 7;
						startByte++;
						if (startByte < rowBuffer.length) {
							mark = rowBuffer[startByte] & 0xFF;
						} else {
							eof = true;
						}
					}
				} 
				
				total = total2;
				dest[offset++] = total;
			}
		}
		return rowsRead++;
	}
}
