/*
 * Wraps a picture element for the drawing factory: it picks the first image whose cropWithList
 * result, given the element's dash pattern and effects, is not null, and it reads position, size
 * and rotation from the element's format. The factory obtains that geometry through
 * createFillSource.
 */
package com.solvalio.bb.shape.text;

import com.solvalio.layout.ImageSource;
import com.solvalio.bb.docx.DocumentContext;
import com.solvalio.ooxml.drawing.Bounds;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.ooxml.drawing.ShapeFormat;
import com.solvalio.ooxml.drawing.ShapeStyle;
import com.solvalio.shapes.AbstractDrawableFactory;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class PictureShape extends AbstractDrawableFactory {

	private Rectangle2D bounds = null;
	private float rotation;
	private Drawable geometry;

	public PictureShape(ShapeStyle shape, DocumentContext context) {

		// Every entry of getImages must be an ImageSource because of the cast; if no entry yields
		// a result, geometry stays null.
		Iterator<?> images = shape.getImages().iterator();
		while (images.hasNext()) {
			geometry = ((ImageSource) images.next()).cropWithList(shape.getDashPattern(), shape.getEffects());
			if (geometry != null) {
				break;
			}
		}

		ShapeFormat format = shape.getFormat();
		// Without a format or bounds, getFigureBounds returns null and rotation stays 0.
		if (format != null) {
			Bounds b = format.getBounds();
			if (b != null) {
				rotation = b.getRotation();
				bounds = new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
			}
		}
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return bounds;
	}

	@Override
	protected Drawable createFillSource() {
		return geometry;
	}

	@Override
	public float getRotation() {
		return rotation;
	}

}
