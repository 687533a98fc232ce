/*
 * A solid paint for a color in any ColorSpace. As its own PaintContext it fills rasters with the
 * color's component bytes, and as a ShapePainter it sets itself on the graphics before filling or
 * drawing. getColor gives a Color built from the same components.
 */
package com.solvalio.pdf.content;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class SampledPaint implements Paint, PaintContext, ShapePainter{
	private byte samples[];
	private Color averageColor;
	private ColorModel colorModel;
	private WritableRaster cachedRaster;


	public SampledPaint (float [] components, ColorSpace cs){
		samples = new byte[components.length];
		for (int x = 0; x < components.length; x++){
			// Each component from 0 to 1 is scaled and rounded to a byte: 0.5 gives 128 and 1.0
			// gives 255.
			samples[x] = (byte)(components[x] * 255 + .5f);
		}
		averageColor = new Color(cs, components, 1);
		colorModel = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
	}


	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {

		// The same object serves every request, so the cached raster is shared across them.
		return this;
	}

	@Override
	public void dispose() {

	}

	@Override
	public ColorModel getColorModel() {

		return colorModel;
	}

	@Override
	public Raster getRaster(int x, int y, int w, int h) {
		WritableRaster theRaster;
		// A new raster is built when none is cached or the request is wider or taller than the
		// cached one. Otherwise the cached raster is returned, which may be larger than w by h.
		if (cachedRaster == null || w > cachedRaster.getWidth() || h > cachedRaster.getHeight()){

			// One interleaved band per component: for an RGB color with w=2 and h=1, the buffer
			// holds r,g,b,r,g,b.
			theRaster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, samples.length, null);
			byte[] buffer = ((DataBufferByte)theRaster.getDataBuffer()).getData();
			int pos = 0;

			for (int row = 0; row < h; row ++){
				for (int col = 0; col < w; col ++){
					for (int a = 0; a < samples.length;a ++){
						buffer[pos++] = samples[a];
					}
				}
			}

			// Only small rasters are kept for reuse
			if (w <= 64 && h <= 64){
				// A larger raster is returned without replacing the cached one.
				cachedRaster = theRaster;
			}
		} else {
			theRaster = cachedRaster;
		}
		return theRaster;
	}

	@Override
	public int getTransparency() {
		// Matches the color model, which has no alpha.
		return Transparency.OPAQUE;
		

	}

	@Override
	public void fill(ContentProcessor contentProcessor, Shape s,
			AffineTransform matrix) {
		contentProcessor.graphics.setPaint(this);
		contentProcessor.graphics.fill(s);

	}

	@Override
	public void fillGlyphs(ContentProcessor contentProcessor,
			GlyphVector glyphVector, float x, float y) {
		contentProcessor.graphics.setPaint(this);
		contentProcessor.graphics.fill(glyphVector.getOutline(x,y));

	}

	@Override
	public void draw(ContentProcessor contentProcessor, Shape s,
			AffineTransform matrix) {
		contentProcessor.graphics.setPaint(this);
		contentProcessor.graphics.draw(s);

	}

	@Override
	public Color getColor() {
		return averageColor;
	}

	

}
