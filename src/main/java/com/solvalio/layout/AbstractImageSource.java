/*
 * Turns the bytes from getData() into a drawable, optionally cropped. crop and cropWithList first
 * try a raster path: decodeBytes reads the bytes with ImageIO and falls back to JpegImageSource,
 * then getImage cuts out the inset region, wraps it in a CroppedImage capped at resolution and
 * caches it by its bounds. When no raster comes back, the mime type picks a WMF or EMF reader
 * instead. Subclasses supply the bytes, mime type, name and sizes.
 */
package com.solvalio.layout;

import com.solvalio.hb.decoder.ImageDecoder;
import com.solvalio.font2.FontResolver;
import com.solvalio.bb.docx.CroppedImage;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.ooxml.drawing.ImageDrawable;
import com.solvalio.ooxml.drawing.ImageFilter;
import com.solvalio.pdf.image.JpegImageSource;
import com.solvalio.util.LicenseValidator;
import com.solvalio.content.ContentReader;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public abstract class AbstractImageSource implements ImageSource {

	/**
	 * Set once decoding yields no image and never cleared, so later calls return null at once.
	 * Until it is set, the bytes are decoded again on each call.
	 */
	private boolean failed = false;
	/**
	 * Keyed by crop bounds. Rectangle2D.Float compares by value, so equal insets hit the same
	 * entry. Both getImage overloads share this map, with or without filters.
	 */
	private Map<Rectangle2D, Image> cache = new HashMap<Rectangle2D, Image>();
	/**
	 * Passed to setMaxDPI of each new crop; a later setResolution does not reach crops already
	 * cached.
	 */
	protected int resolution = 0;
	private FontResolver source;

	public AbstractImageSource(FontResolver source) {
		this.source = source;
	}

	private BufferedImage getImage() {
		if (failed)
			return null;

		BufferedImage image = decodeBytes(getData());
		if (image == null)
			failed = true;
		return image;
	}

	// TODO why return Image? In what situations is this null?
	private Image getImage(int[] insets) {
		BufferedImage image = getImage();
		if (image == null)
			return null;
		// Insets are in 100000ths of the image size, ordered left, top, right, bottom. For a
		// 1000-pixel-wide image with insets[0]=10000 and insets[2]=20000, x1 = 100 and x2 = 800,
		// giving a 700-pixel-wide box. Overlapping insets, where x1 > x2 or y1 > y2, fall back to
		// the full image.
		Rectangle2D.Float bounds = null;
		if (insets != null) {
			float x1 = image.getWidth() * ((float) insets[0] / 100000f);
			float x2 = image.getWidth() * (1.0F - ((float) insets[2] / 100000f));
			float y1 = image.getHeight() * ((float) insets[1] / 100000f);
			float y2 = image.getHeight() * (1.0F - ((float) insets[3] / 100000f));
			if (x1 <= x2 && y1 <= y2)
				bounds = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
		}
		if (bounds == null)
			bounds = new Rectangle2D.Float(0, 0, image.getWidth(), image.getHeight());

		Image cached = cache.get(bounds);
		if (cached != null)
			return cached;

		int cropX = Math.round(bounds.x);
		int cropY = Math.round(bounds.y);

		// A negative left or top inset moves the origin outside the image. That returns null,
		// which sends crop to the mime-type path.
		if (cropX < 0 || cropX >= image.getWidth() || cropY < 0 || cropY >= image.getHeight())
			return null;

		// Width and height are clipped so the crop never runs past the right or bottom edge.
		int cropWidth = Math.min(Math.round(bounds.width), image.getWidth() - cropX);
		int cropHeight = Math.min(Math.round(bounds.height), image.getHeight() - cropY);

		CroppedImage cropped = new CroppedImage(this, cropX, cropY, cropWidth, cropHeight);
		cropped.setMaxDPI(resolution);
		cache.put(bounds, cropped);
		return cropped;
	}

	private BufferedImage decodeBytes(byte[] data) {
		try {
			// ImageIO.read returns null rather than throwing when no reader accepts the data. In
			// that case the JPEG fallback is not tried and null comes back.
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (Exception e) {
			LicenseValidator.devPrint("ImageIO failed to read image: " + getImageName() + " Exception: " + e.getLocalizedMessage() + ". Trying JPEGSampleSource.");

			try {
				return JpegImageSource.decodeImage(new ByteArrayInputStream(data));
			} catch (Exception e2) {
				LicenseValidator.logThrowable(new RuntimeException("Unable to create image"));
			}
		}

		return null;
	}

	@Override
	public Drawable cropByFraction(float[] srcRect) {
		int[] insets = null;
		if (srcRect != null) {
			// Fractions become rounded 100000ths, so 0.25 turns into 25000.
			insets = new int[] { Math.round(srcRect[0] * 100000f), Math.round(srcRect[1] * 100000f), Math.round(srcRect[2] * 100000f), Math.round(srcRect[3] * 100000f), };
		}
		return crop(insets);
	}

	@Override
	public Drawable crop(int[] insets) {
		Image result = getImage(insets);
		if (result != null)
			return new ImageDrawable(result);

		// Reached when decoding failed or the crop origin fell outside the image. The check uses
		// contains, with wmf tested before emf. A reader exception is logged and null is returned,
		// as it is for any other mime type.
		String mimeType = getMimeType();
		if (mimeType != null) {
			try {
				if (mimeType.contains("wmf"))
					return ContentReader.DEFAULT.read(getData(), insets, source);
				if (mimeType.contains("emf"))
					return ImageDecoder.DEFAULT.decode(getData(), insets, source);
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}
		return null;
	}
	
	/**
	 * Same as getImage(int[]), but the cropped image also carries the given
	 * image filters.
	 */
	private Image getImage(int[] insets, List<ImageFilter> imageFilters) {
		BufferedImage image = getImage();
		if (image == null)
			return null;
		Rectangle2D.Float bounds = null;
		if (insets != null) {
			float x1 = image.getWidth() * ((float) insets[0] / 100000f);
			float x2 = image.getWidth() * (1.0F - ((float) insets[2] / 100000f));
			float y1 = image.getHeight() * ((float) insets[1] / 100000f);
			float y2 = image.getHeight() * (1.0F - ((float) insets[3] / 100000f));
			if (x1 <= x2 && y1 <= y2)
				bounds = new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
		}
		if (bounds == null)
			bounds = new Rectangle2D.Float(0, 0, image.getWidth(), image.getHeight());

		Image cached = cache.get(bounds);
		if (cached != null)
			return cached;

		int cropX = Math.round(bounds.x);
		int cropY = Math.round(bounds.y);

		if (cropX < 0 || cropX >= image.getWidth() || cropY < 0 || cropY >= image.getHeight())
			return null;

		int cropWidth = Math.min(Math.round(bounds.width), image.getWidth() - cropX);
		int cropHeight = Math.min(Math.round(bounds.height), image.getHeight() - cropY);

		CroppedImage cropped = new CroppedImage(this, cropX, cropY, cropWidth, cropHeight, imageFilters);
		cropped.setMaxDPI(resolution);
		cache.put(bounds, cropped);
		return cropped;
	}

	@Override
	public Drawable cropWithList(int[] insets, List<ImageFilter> imageFilters) {
		Image result = getImage(insets, imageFilters);
		if (result != null)
			return new ImageDrawable(result);

		String mimeType = getMimeType();
		if (mimeType != null) {
			try {
				if (mimeType.contains("wmf"))
					return ContentReader.DEFAULT.read(getData(), insets, source);
				if (mimeType.contains("emf"))
					return ImageDecoder.DEFAULT.decode(getData(), insets, source);
			} catch (Exception e) {
				LicenseValidator.logThrowable(e);
			}
		}
		return null;
	}
	

	public void setResolution(int val) {
		this.resolution = val;
	}

}
