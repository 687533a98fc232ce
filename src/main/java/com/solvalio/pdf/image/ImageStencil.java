package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Rectangle;

/**
 * Inverts stencil mask values into alpha and acts as its own MaskSource.
 */
public class ImageStencil extends AlphaMask implements MaskSource {
	private int width, height;
	
	public ImageStencil(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * The stencil serves as its own MaskSource, so no setup is needed.
	 */
	@Override
	public MaskSource render(ContentProcessor cp, Rectangle dest, float width, float height) throws PDFException {
		return this;
	}

	@Override
	public PixelSource getSource() throws PDFException {
		// A stencil has no soft-mask gray source, so this is rejected.
		throw new PDFException("createSMaskGraySource called on ImageStencil"); //$NON-NLS-1$
	}

	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public void reset() {
		// nothing to do
	}

	@Override
	public void setClip(Rectangle clip) throws PDFException {
		// take the size of the clip
		width = clip.width;
		height = clip.height;
	}

	@Override
	public void applyMask(int[] src, int srcOffset, int[] dest, int destOffset) throws PDFException {
		// The loop bound is dest.length measured from destOffset, so src must hold at least that
		// many values past srcOffset.
		for(int srcIndex = srcOffset, destIndex = destOffset, x = 0; x < dest.length - destOffset; srcIndex++, destIndex++, x++) {
			// A sample of 0 gives alpha 255, and 255 gives alpha 0.
			dest[destIndex] = 255 - src[srcIndex]; // reverse for alpha
		}		
	}
}
