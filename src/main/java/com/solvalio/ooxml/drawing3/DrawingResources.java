package com.solvalio.ooxml.drawing3;

import com.solvalio.layout.ImageSource;
import com.solvalio.ooxml.geometry.ShapeOutline;
import com.solvalio.ooxml.geometry.ShapeParams;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * What a drawing (a slide, a layout, a master or a worksheet drawing) offers to the shapes drawn
 * on it: the bytes and images of its related parts, by relationship id, and the outlines of preset
 * and custom geometries.
 */
public interface DrawingResources {

	/**
	 * The bytes of the part with the given relationship id, or null.
	 */
	byte[] getImageBytes(String id);

	/**
	 * The image of the part with the given relationship id, cropped by the fractions left, top,
	 * right and bottom.
	 */
	BufferedImage getCroppedImage(String id, float[] crop) throws PDFException;

	/**
	 * The image of the related part as a layout source, looked up by relationship id.
	 */
	ImageSource getImageSource(String id);

	/**
	 * The outline of a preset geometry.
	 */
	ShapeOutline getOutline(ShapeRequest request);

	/**
	 * The outline of a custom geometry.
	 */
	ShapeOutline getOutline(ShapeParams params);
}
