/*
 * Base for image painters: subclasses implement paint, and blendMatte lets them merge mask alpha
 * into rows of packed ARGB pixels.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;

import java.awt.Rectangle;

public abstract class ImagePainter2 {
	
	abstract protected void paint(ContentProcessor resourceManager,
			Rectangle bounds, PixelSource pixelReader, MaskSource maskReader) throws PDFException;

	
	/**
	 * Handles one pixel per alpha entry, starting at pixelBufferOffset. Alpha 255 only sets the
	 * alpha byte and 0 only clears it. Partial alpha reverses the matte blend per channel as (c -
	 * m) / a + m, clamped to 0..255. For example, alpha 128, c 200 and m 255 give (200 - 255) /
	 * 0.502 + 255 ≈ 145.
	 */
	protected void blendMatte(int[] imageBuffer, int pixelBufferOffset, int[] rawAlphaBuffer, int[] matte) {
		int pixelSampleIndex = pixelBufferOffset;
		
		for (int i = 0; i < rawAlphaBuffer.length; i++) {
			
			if (rawAlphaBuffer[i] == 255) {
				imageBuffer[pixelSampleIndex] |= 0xFF000000;
			} else if (rawAlphaBuffer[i] == 0) {
				imageBuffer[pixelSampleIndex] &= 0xFFFFFF;
			} else {
				float a = rawAlphaBuffer[i] / 255f;
				
				// adjust the color components and clip to 0-255 range.
				float r = (((imageBuffer[pixelSampleIndex] >> 16) & 0xff) - matte[0]) / a + matte[0];
				r = r < 0 ? 0 : r > 255 ? 255 : r;
				float g = (((imageBuffer[pixelSampleIndex] >> 8) & 0xff) - matte[1]) / a + matte[1];
				g = g < 0 ? 0 : g > 255 ? 255 : g;
				float b = (((imageBuffer[pixelSampleIndex] >> 0) & 0xff) - matte[2]) / a + matte[2];
				b = b < 0 ? 0 : b > 255 ? 255 : b;
				
				imageBuffer[pixelSampleIndex] = 
						(rawAlphaBuffer[i] << 24) | 
						((int)r << 16) | 
						((int)g << 8) | 
						((int)b << 0) ;
			}
			pixelSampleIndex++;
		}
	}
}
