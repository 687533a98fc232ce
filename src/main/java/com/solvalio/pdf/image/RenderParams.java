/*
 * Holds the pixel source, color converter and painter chosen for rendering an image, as public
 * mutable fields.
 */
package com.solvalio.pdf.image;

import com.solvalio.rb.colorspace.ColorConverter;

public class RenderParams{
	public PixelSource source;
	public ColorConverter colorSpace;
	public ImagePainter2 renderer;
	
	public RenderParams(PixelSource source, ColorConverter colorSpace, ImagePainter2 renderer){
		this.source = source;
		this.colorSpace = colorSpace;
		this.renderer = renderer;
	}
}
