/*
 * Recolors an image by blending every pixel with one fixed tint color, producing an image of the
 * same size. Images stored as packed int RGB or ARGB are read and written as raw row data. Other
 * types go through getRGB and setRGB, which convert to default ARGB. When no destination is given,
 * one is created with the source's color model.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.content.operator.ColorOperator;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class TintFilterOp implements BufferedImageOp {
	private final Color tint;

	public TintFilterOp(Color tint) {
		this.tint = tint;
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		int width = src.getWidth();
		int height = src.getHeight();

		int type = src.getType();
		WritableRaster srcRaster = src.getRaster();

		if (dest == null) {
			dest = createCompatibleDestImage(src, null);
		}

		WritableRaster dstRaster = dest.getRaster();

		int[] inPixels = new int[width];

		for (int y = 0; y < height; y++) {
			// The raw path relies on the destination raster also holding one int per pixel, as the
			// created destination does.
			if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
				srcRaster.getDataElements(0, y, width, 1, inPixels);
				for (int x = 0; x < width; x++) {
					inPixels[x] = tintPixel(inPixels[x]);
				}
				dstRaster.setDataElements(0, y, width, 1, inPixels);
			} else {
				src.getRGB(0, y, width, 1, inPixels, 0, width);
				for (int x = 0; x < width; x++) {
					inPixels[x] = tintPixel(inPixels[x]);
				}
				dest.setRGB(0, y, width, 1, inPixels, 0, width);
			}
		}

		return dest;
	}

	/**
	 * Color(int) ignores the alpha byte, and the three-float Color is opaque, so every returned
	 * pixel has full alpha. The blend must return components from 0 to 1, or the Color constructor
	 * throws.
	 */
	public int tintPixel(int rgb) {
		Color c = new Color(rgb);

		float[] fvRGB = ColorOperator.blend(c, tint);

		Color blended = new Color(fvRGB[0], fvRGB[1], fvRGB[2]);

		return blended.getRGB();
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth(), src.getHeight());
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM) {
		if (destCM == null) {
			destCM = src.getColorModel();
		}

		return new BufferedImage(destCM, destCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()),
				destCM.isAlphaPremultiplied(), null);
	}

	/**
	 * The filter does not move pixels, so each point maps to itself.
	 */
	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null) {
			dstPt = new Point2D.Double();
		}

		dstPt.setLocation(srcPt.getX(), srcPt.getY());
		return dstPt;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	/**
	 * Uses the same type test as filter. The raw path returns packed ints as stored; the other
	 * path converts to default ARGB.
	 */
	public int[] getPixels(BufferedImage image, int x, int y, int width, int height, int[] pixels) {
		int type = image.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB)
			return (int[]) image.getRaster().getDataElements(x, y, width, height, pixels);
		else
			return image.getRGB(x, y, width, height, pixels, 0, width);
	}

	public void setPixels(BufferedImage image, int x, int y, int width, int height, int[] pixels) {
		int type = image.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB)
			image.getRaster().setDataElements(x, y, width, height, pixels);
		else
			image.setRGB(x, y, width, height, pixels, 0, width);
	}
}
