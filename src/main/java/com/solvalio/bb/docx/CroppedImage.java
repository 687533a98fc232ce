/*
 * Wraps encoded image bytes as an AWT Image that decodes, crops and filters them on demand.
 * getGraphics, getProperty and getSource each run a full decode with nothing cached, while
 * getWidth and getHeight report the crop size without decoding.
 */
package com.solvalio.bb.docx;

import com.solvalio.layout.AbstractImageSource;
import com.solvalio.layout.ImageSource;
import com.solvalio.ooxml.drawing.ImageFilter;
import com.solvalio.pdf.image.JpegImageSource;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

public class CroppedImage extends Image {
	private ImageSource source;
	private int x, y, height, width;
	private int maxDPI = 0;
	private List<ImageFilter> filters;

	public CroppedImage(ImageSource source, int x, int y, int width, int height) {
		this.source = source;
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
	}
	
	public CroppedImage (AbstractImageSource source, int x, int y, int width, int height, List<ImageFilter> imageFilters) {
		this.source = source;
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		filters = imageFilters;
	}

	/**
	 * Perform actual decoding, cropping and filtering.
	 * 
	 * @return the decoded image
	 */
	private Image decodeImage() {
		Image img = null;
		try {
			// ImageIO is tried first, and a null result is turned into an exception so that the
			// JPEG decoder in the catch runs as a fallback; if that also fails, its exception
			// becomes the cause of the error.
			img = ImageIO.read(new ByteArrayInputStream(source.getData()));
			if (img == null) {
				throw new IllegalStateException("Image format not recognised by ImageIO");
			}
		} catch (Exception e) {
			try {
				img = JpegImageSource.decodeImage(new ByteArrayInputStream(source.getData()));
			} catch (Exception e2) {
				throw new RuntimeException("Error creating BufferedImage", e2);
			}
		}
		// Cropping runs only when the crop is smaller than the decoded image in some dimension,
		// and the rectangle must then fit: a 200-wide crop of a 400-wide image needs x at most
		// 200, or getSubimage throws.
		if (width < img.getWidth(null) || height < img.getHeight(null)) {
			img = ((BufferedImage) img).getSubimage(x, y, width, height);
		}
		Image scaledImage = img;
		if (filters != null) {
			// Filters run in list order, each on the previous result; without a filter list the
			// cropped image is returned unchanged.
			for (ImageFilter filter : filters) {
				scaledImage = filter.apply(scaledImage);
			}
			return scaledImage;
		} else {
			return img;
		}
	}

	@Override
	public Graphics getGraphics() {
		Image img = decodeImage();
		return img.getGraphics();
	}

	@Override
	public int getHeight(ImageObserver observer) {
		return height;
	}

	@Override
	public Object getProperty(String name, ImageObserver observer) {
		// Decoding happens before the name is checked, so a decode failure throws even for maxDPI,
		// which otherwise yields the setMaxDPI value or 0.
		Image img = decodeImage();
		if ("maxDPI".equals(name)) {
			return maxDPI;
		}
		return img.getProperty(name, observer);
	}

	@Override
	public ImageProducer getSource() {
		Image img = decodeImage();
		return img.getSource();
	}

	@Override
	public int getWidth(ImageObserver observer) {
		return width;
	}

	/**
	 * Sets the MaxDPI for the cropped image
	 * 
	 * @param maxDPI
	 *            maxDPI for the image
	 */
	public void setMaxDPI(int maxDPI) {
		this.maxDPI = maxDPI;
	}
}
