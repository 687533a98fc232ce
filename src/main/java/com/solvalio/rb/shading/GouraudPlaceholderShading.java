/*
 * Fills shapes with a fixed blue-to-red cyclic gradient in place of a Gouraud triangle mesh, and
 * decodes no mesh data. meshType only changes the description: 4 reads as free-form and any other
 * value as lattice-form.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.PdfNull;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;

public class GouraudPlaceholderShading extends Shading {
	private int meshType = 4;

	public GouraudPlaceholderShading(PdfDictionary dict, int meshType) throws PDFException {
		super(dict);
		this.meshType = meshType;
	}

	/**
	 * Gradient paint used in place of the Gouraud shading
	 */
	private static final GradientPaint gradientPaint = new GradientPaint(new Point(0,0), Color.blue, new Point(25,25), Color.red, true);

	/**
	 * Only the shape is used; paintMatrix and options do not affect the output.
	 */
	public void paintShapeAt(ContentProcessor processor, Shape shape, AffineTransform paintMatrix, int options) {
		processor.graphics.setPaint(gradientPaint);
		processor.graphics.fill(shape);
	}

	/**
	 * @see com.solvalio.rb.shading.Shading#paintShape(com.solvalio.pdf.content.ContentProcessor, java.awt.Shape)
	 */
	@Override
	public void paintShape(ContentProcessor processor, Shape shape) {
		processor.graphics.setPaint(gradientPaint);
		processor.graphics.fill(shape);
	}
	
	/**
	 * @see com.solvalio.rb.shading.Shading#render(java.awt.Rectangle, java.awt.geom.AffineTransform, java.awt.geom.AffineTransform)
	 */
	@Override
	public BufferedImage render(Rectangle rect, AffineTransform viewMatrix, AffineTransform inverse) throws NoninvertibleTransformException, PDFException {
		// The matrices are not used, and the gradient runs in the image's own pixels. Blue is at
		// the top-left, red at (25,25), and blue again at (50,50).
		BufferedImage img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setPaint(gradientPaint);
		g.fillRect(0, 0, rect.width, rect.height);
		return img;
	}
	
	@Override
	public ColorConverter getColorSpace() {
		// The fixed paint has no shading color space, so the shared PdfNull instance is returned.
		return PdfNull.getInstance();
	}

	@Override
	public String getDescription() {
		return meshType == 4 ? "Free-form Gouraud-shaded triangle mesh" : "Lattice-form Gouraud-shaded triangle mesh";
	}
}
