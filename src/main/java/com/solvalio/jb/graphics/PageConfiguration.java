/*
 * A fixed-size GraphicsConfiguration tied to one PageDevice. It reports the constructor's width
 * and height as its bounds, identity default and normalizing transforms, and packed-int RGB or
 * ARGB color models.
 */
package com.solvalio.jb.graphics;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;

/**
 * A fixed-size configuration for the page graphics device, used to create
 * compatible images.
 */
public class PageConfiguration extends GraphicsConfiguration {
	private int width;
	private int height;
	private PageDevice device;
	/**
	 * 24 bits, one byte each for red, green and blue, with no alpha.
	 */
	private static final ColorModel rgbColorModel = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
	/**
	 * The same colour masks with alpha in the top byte.
	 */
	private static final ColorModel argbColorModel = new DirectColorModel(32, 0xff0000, 0xff00, 0xff, 0xff000000);
	/**
	 * One static instance is returned by both transform getters for every configuration, so
	 * callers must not modify it.
	 */
	private static final AffineTransform identityTransform = new AffineTransform();

	public PageConfiguration(PageDevice device, int width, int height) {
		this.device = device;
		this.width = width;
		this.height = height;
	}

	/**
	 * Origin at 0,0; only the size comes from the constructor.
	 */
	public Rectangle getBounds() {
		return new Rectangle(width, height);
	}

	public GraphicsDevice getDevice() {
		return device;
	}

	public ColorModel getColorModel() {
		return rgbColorModel;
	}

	/**
	 * Only OPAQUE gets the RGB model; BITMASK and TRANSLUCENT both get ARGB.
	 */
	public ColorModel getColorModel(int transparency) {
		if (transparency == Transparency.OPAQUE) {
			return rgbColorModel;
		}

		return argbColorModel;
	}

	public AffineTransform getDefaultTransform() {
		return identityTransform;
	}

	public AffineTransform getNormalizingTransform() {
		return identityTransform;
	}

	@Override
	public BufferedImage createCompatibleImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

}
