/*
 * Turns each row of a PixelSource into one gray byte per pixel so the row can serve as a mask. The
 * constructor and setClip size the buffers from the current width. applyMask reads one row,
 * converts it with the ColorConverter and widens the bytes into dest. getMatte returns the indices
 * given at construction.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorConverter;

import java.awt.Rectangle;

public class ColorConvertedRaster implements MaskSource {

	/**
	 * A {@link MaskSource} that reads rows from a {@link PixelSource} and
	 * color converts each row to one byte per pixel.
	 */
	
	private PixelSource source;
	private ColorConverter converter;
	private int[] rowBuffer; 
	private byte[] byteBuffer;
	private int[] indices;

	public ColorConvertedRaster (PixelSource source, ColorConverter converter, int[] indices) {

		this.source = source;
		this.converter = converter;
		rowBuffer = new int[this.source.getWidth() * this.source.getNumComponents()];
		byteBuffer = new byte[this.source.getWidth()];
		this.indices = indices; 
	}

	
	@Override
	public void setClip(Rectangle clip) throws PDFException {
		source.setBounds(clip);
		// Buffers are resized to the clip width, so each later applyMask writes clip.width values
		// to dest.
		rowBuffer = new int[clip.width * source.getNumComponents()]; 
		byteBuffer = new byte[clip.width]; 
	}


	@Override
	public void reset() {
		source.close();
	}


	@Override
	public int getWidth() {
		return source.getWidth();
	}


	@Override
	public int getHeight() {
		return source.getHeight();
	}


	@Override
	public void applyMask(int[] mask, int maskOffset, int[] dest, int destOffset) throws PDFException {
		source.readRow(rowBuffer, 0);
		converter.convertToGray(rowBuffer, source.getWidth(), 1, source.getBitsPerComponent(), byteBuffer, 0);
		
        for (int x = 0; x < byteBuffer.length; x++) {
            // The 0xff mask keeps values 128 to 255 positive; for example byte -1 becomes 255.
            dest[destOffset++] = byteBuffer[x] & 0xff;
        }
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#getMatte()
	 */
	@Override
	public int[] getMatte() {
		return indices;
	}

}
