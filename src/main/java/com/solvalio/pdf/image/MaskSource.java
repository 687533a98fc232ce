/*
 * Contract for alpha masks: applyMask turns a row of colour samples into one alpha value per
 * pixel, and a non-null getMatte makes painters reverse the matte blend.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public interface MaskSource {
	
	public int getWidth();
	public int getHeight();
	
	public void setClip(Rectangle maskClip) throws PDFException;
	public void reset();
	
	public void applyMask(int[] rgbSamples, int sampleOffset, int[] alphaSamples, int alphaOffset) throws PDFException;
	public int[] getMatte();
	

}
