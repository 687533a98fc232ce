package com.solvalio.rendering.watermark;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

/**
 * Only int ARGB and RGB images are accessed as raw rows. Other types go through getRGB and setRGB
 * in default ARGB.
 */
public class ImageFilter implements BufferedImageOp {
	
	private final Color tintColor;
	
	/**
	 * Converts the images to greyscale, with black shifted towards the tint color. Opaque white pixels
	 * become transparent.
	 */
	public ImageFilter(Color tintColor) {
		this.tintColor = tintColor;
	}

	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int width = src.getWidth();
		int height = src.getHeight();
		int type = src.getType();
		WritableRaster srcRaster = src.getRaster();

		// A null destination gets a new image with the source color model.
		if (dst == null)
			dst = createCompatibleDestImage(src, null);
		WritableRaster dstRaster = dst.getRaster();

		// We process the pixels by row for speed
		int[] inPixels = new int[width];
		for (int y = 0; y < height; y++) {
			// For int RGB types the raster data are the pixels
			if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
				srcRaster.getDataElements(0, y, width, 1, inPixels);
				for (int x = 0; x < width; x++)
					inPixels[x] = tintPixel(x, y, inPixels[x]);
				dstRaster.setDataElements(0, y, width, 1, inPixels);
			}
			else {
				// For other types we need to use getRGB
				src.getRGB(0, y, width, 1, inPixels, 0, width);
				for (int x = 0; x < width; x++)
					inPixels[x] = tintPixel(x, y, inPixels[x]);
				dst.setRGB(0, y, width, 1, inPixels, 0, width);
			}
		}
		return dst;
	}

	public int tintPixel(int x, int y, int rgb) {


		// The weights add to 256, so >>8 keeps gray in 0..255. Pure red gives 255×77>>8 = 76.
		int a = rgb & 0xff000000;
		int gray = ((rgb >> 16) & 0xff) * 77;
		gray += ((rgb >> 8) & 0xff) * 151;
		gray += (rgb & 0xff) * 28;
		gray = gray >> 8;

		rgb = a | (gray << 16) | (gray << 8) | gray;

		// now negate the image
		rgb = (0xffffff & ~rgb) | (rgb & 0xff000000); // make sure that the alpha value is not changed

		// scale each channel by the inverse of the tint color
		int negated = rgb;
		// Between the two negations, gray g becomes 255-(255-g)(255-t)/255 per channel. Black with
		// tint red 200 gives red 200. White stays white.
		rgb = negated & 0xff000000;
		rgb |= (int)(((negated >> 16) & 0xff) * ((255 - tintColor.getRed()) / 255f)) << 16;
		rgb |= (int)(((negated >> 8) & 0xff) * ((255 - tintColor.getGreen()) / 255f)) << 8;
		rgb |= (int)((negated & 0xff) * ((255 - tintColor.getBlue()) / 255f));

		// Negate the image again to turn it to black on white
		rgb = (0xffffff & ~rgb) | (rgb & 0xff000000);
		
		// Only fully opaque white, 0xffffffff, becomes transparent; its RGB is kept.
		if (rgb == Color.white.getRGB()) {
			rgb = rgb & 0x00ffffff;
		}
		
		return rgb;
	}

	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth(), src.getHeight());
	}

	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
		if (dstCM == null)
			dstCM = src.getColorModel();
		return new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()), dstCM.isAlphaPremultiplied(), null);
	}

	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null)
			dstPt = new Point2D.Double();
		dstPt.setLocation(srcPt.getX(), srcPt.getY());
		return dstPt;
	}

	public RenderingHints getRenderingHints() {
		return null;
	}

	public int[] getPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels) {
		int type = image.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			return (int[]) image.getRaster().getDataElements(x, y, w, h, pixels);
		}
		else
			return image.getRGB(x, y, w, h, pixels, 0, w);
	}

	public void setPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels) {
		int type = image.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			image.getRaster().setDataElements(x, y, w, h, pixels);
		}
		else
			image.setRGB(x, y, w, h, pixels, 0, w);
	}
}
