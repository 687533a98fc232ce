/*
 * Presents a PixelSource as a MaskSource without changing its samples. setClip forwards the clip
 * as the source bounds, reset closes the source, and the size queries delegate to it. applyMask
 * reads the next source row straight into dest at destOffset. getMatte returns the indices array
 * given to the constructor.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class PassThroughRasterSource implements MaskSource {

	private PixelSource source;
	private int[] indices;
	
	public PassThroughRasterSource (PixelSource source, int[] indices) {
		this.source = source;
		this.indices = indices;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#setClip(java.awt.Rectangle)
	 */
	@Override
	public void setClip(Rectangle clip) throws PDFException {
		source.setBounds(clip);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#reset()
	 */
	@Override
	public void reset() {
		source.close();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#getWidth()
	 */
	@Override
	public int getWidth() {
		return source.getWidth();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#getHeight()
	 */
	@Override
	public int getHeight() {
		return source.getHeight();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#applyMask(int[], int, int[], int)
	 */
	@Override
	public void applyMask(int[] src, int begin, int[] dest, int destOffset) throws PDFException {
		// Each call consumes one source row, so calls must follow the target's row order.
		source.readRow(dest, destOffset);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.pdf.image.MaskSource#getMatte()
	 */
	@Override
	public int[] getMatte() {
		return indices;
	}

}
