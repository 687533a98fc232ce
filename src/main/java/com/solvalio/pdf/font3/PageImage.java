/*
 * Describes one placement of an image on a page for the resource query interface. Pixel data and
 * encoding details are read from the wrapped ImageBase, while position and size in points come
 * from the bounds worked out when the placement was found. The manager is kept only so getImage
 * can reach the reader when it decides whether to add a watermark.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageBase;
import com.solvalio.pdf.image.ImageUtils;
import com.solvalio.rb.document.DocumentUtils;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * An image placed on a page
 */
public class PageImage implements com.solvalio.pdf.resources.ImageInfo {

	private PageResourceManager manager;

	private ImageBase image;

	private int pageIndex;

	/**
	 * Placement in page points with a top-left origin, as computed by the collector; the four
	 * position and size getters and both resolution methods read it.
	 */
	private Rectangle2D.Float bounds;


	/**
	 * Create a new PageImage
	 */
	public PageImage(PageResourceManager manager, ImageBase image, int pageIndex, Rectangle2D.Float bounds) {
		this.manager = manager;
		this.image = image;
		this.pageIndex = pageIndex;
		this.bounds = bounds;
	}


	@Override
	public BufferedImage getImage() throws PDFException {
		BufferedImage img = image.toImage();
		// The watermark is drawn onto the image that toImage returned, before any caller receives
		// it.
		if (DocumentUtils.needsWatermark(manager.getReader())) {
			ImageUtils.addWatermark(img);
		}

		return img;
	}

	@Override
	public int getPixelWidth() throws PDFException {
		// Padded sizes are used here and in the resolution methods, so the DPI figures count the
		// padded pixels.
		return image.getPaddedWidth();
	}


	@Override
	public int getPixelHeight() throws PDFException {
		return image.getPaddedHeight();
	}

	@Override
	/**
	 * Get the filter name used on the compressed image
	 */
	public String getFilterName() throws PDFException {
		return image.getFilterName();
	}


	@Override
	public String getColorSpaceName() throws PDFException {
		return image.getColorSpaceName();
	}

	@Override
	public int getComponentCount() throws PDFException {
		return image.getComponentCount();
	}


	@Override
	public int getBitsPerComponent() throws PDFException {
		return image.getBitsPerComponent();
	}


	@Override
	public float getWidth() {
		return (float) bounds.getWidth();
	}


	@Override
	public float getHeight() {
		return (float) bounds.getHeight();
	}


	@Override
	public float getX() {
		return (float) bounds.getX();
	}


	@Override
	public float getY() {
		return (float) bounds.getY();
	}


	@Override
	public int getPageIndex() {
		return pageIndex;
	}
	
	
	/**
	 * DPI is pixels divided by the placed width in inches (points over 72); e.g. 400 px placed 200
	 * pt wide gives 400 / (200 / 72) = 144 DPI. Float division means a zero width yields an
	 * infinite or NaN value rather than an exception.
	 */
	@Override
	public float getXResolution() throws PDFException {
		// Convert to DPI
		return getPixelWidth() / (bounds.width / 72f);
	}
	
	
	@Override
	public float getYResolution() throws PDFException {
		// Convert to DPI
		return getPixelHeight() / (bounds.height / 72f);
	}
}
