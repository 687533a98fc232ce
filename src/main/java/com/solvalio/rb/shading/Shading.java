/*
 * Base for shading types. The constructor reads ShadingType and an optional BBox, and subclasses
 * supply render, which returns an ARGB image for a device rectangle given a matrix and its
 * inverse. fillShape and paintClip choose renderShape or paintShape by the static clipOnly flag.
 * Both paths find the pixel rectangle, narrow it by BBox, call render and draw the image,
 * restoring the graphics transform afterwards. setMatrix switches both paths to a custom matrix,
 * and rendering errors go to LicenseValidator.handleException.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rendering.watermark.NamedThreadFactory;
import com.solvalio.util.LicenseValidator;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Shading extends AbstractShading {
	
	/**
	 * This flag applies to all shadings at once: when true, paintShape replaces renderShape.
	 */
	public static boolean clipOnly = false;
	private Rectangle2D bounds;
	private boolean customMatrixSet = false;
	
	/**
	 * The pool has one thread per CPU and an unbounded queue. Core threads time out after 5 idle
	 * seconds, so an idle pool holds no threads.
	 */
	protected static ThreadPoolExecutor executor;
	static {
        int nCpus = Runtime.getRuntime().availableProcessors();
        ThreadFactory threadFactory = new NamedThreadFactory("gradients",  Thread.NORM_PRIORITY);
        executor = new ThreadPoolExecutor(nCpus, nCpus, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
	}

	// Color space in which the shading's color values are expressed
	public abstract ColorConverter getColorSpace();

	/**
	 * This stays null until setMatrix is called, and it is read only while customMatrixSet is
	 * true.
	 */
	private AffineTransform matrix;

	public Shading(PdfDictionary dict) throws PDFException {
		shadingType = StringUtil.toInt(dict.getResolved("ShadingType"));
		// A malformed BBox is ignored and leaves bounds null, in which case no BBox narrowing
		// happens.
		try {
			bounds = PdfConversions
					.toRectangle(dict.getAs("BBox", PdfArray.class));
		} catch (InvalidPdfObjectException e) {
		}
	}

	public abstract String getDescription();

	/**
	 * Render this shading object to the specified rectangle using the given viewMatrix.
	 * @param rect the rectangle to render the shading into
	 * @param viewMatrix the view/image matrix
	 * @param inverse the inverse of the view/image matrix
	 * @return A buffered image containing the resulting shading
	 * @throws NoninvertibleTransformException
	 * @throws PDFException
	 */
	public abstract BufferedImage render(Rectangle rect, AffineTransform viewMatrix, AffineTransform inverse) throws NoninvertibleTransformException, PDFException;

	public final void paintClip(ContentProcessor processor, AffineTransform textMatrix) {
		if (clipOnly) {
			paintShape(processor, processor.graphics.getClip());
		} else {
			renderShape(processor, processor.graphics.getClip(), textMatrix);
		}
	}
	
	@Override
	public final void fillShape(ContentProcessor processor, Shape clipShape, AffineTransform textMatrix) {
		Shape oldClip = processor.graphics.getClip();
		
		// The clip is narrowed only for this fill. Restoring the old clip afterwards leaves the
		// caller's clip unchanged.
		processor.graphics.clip(clipShape);
		if (clipOnly) {
			paintShape(processor, processor.graphics.getClip());
		} else {
			renderShape(processor, processor.graphics.getClip(), textMatrix);
		}
		processor.graphics.setClip(oldClip);
	}

	public void renderShape(ContentProcessor processor, Shape shape, AffineTransform textMatrix) {
		try {
			// pageMatrix maps shading space to device space for render and for BBox.
			// rendererMatrix adds textMatrix and decides which pixels the shape covers.
			AffineTransform pageMatrix = customMatrixSet ? getMatrix() : processor.getState().getTransform();
			
			AffineTransform rendererMatrix = new AffineTransform(processor.getState().getTransform());
			rendererMatrix.concatenate(textMatrix);
			
			Rectangle rect = rendererMatrix.createTransformedShape(shape).getBounds();
			if (bounds != null) {
				Area a1 = new Area(pageMatrix.createTransformedShape(bounds));
				a1.intersect(new Area(rect));
				rect = a1.getBounds();
			}

			// An empty intersection means nothing to draw, and render is skipped.
			if (rect.width == 0 || rect.height == 0) {
				return;
			}

			BufferedImage img = render(rect, pageMatrix, pageMatrix.createInverse());

			AffineTransform currentMatrix = processor.graphics.getTransform();
			// Undoing rendererMatrix lets the image be placed at rect.x and rect.y in the same
			// pixel space rect was measured in.
			processor.graphics.transform(rendererMatrix.createInverse());
			processor.drawImage(img, rect.x, rect.y);
			processor.graphics.setTransform(currentMatrix);
		} catch (PDFException e) {
            LicenseValidator.handleException(e);
		} catch (Throwable t) {
            LicenseValidator.handleException(t);
		}
	}

	public void paintShape(ContentProcessor processor, Shape shape) {
		try {
			AffineTransform currentMatrix = processor.graphics.getTransform();

			// Without a custom matrix, the current graphics transform is used. With one, the
			// custom matrix is applied after the processor's base transform.
			AffineTransform shadingMatrix = currentMatrix;
			if(customMatrixSet){
				shadingMatrix = new AffineTransform(processor.getBaseTransform());
				shadingMatrix.concatenate(getMatrix());
			}
			
			Rectangle clientBounds = currentMatrix.createTransformedShape(shape).getBounds();
			if (bounds != null) {
				Area a1 = new Area(shadingMatrix.createTransformedShape(bounds));
				a1.intersect(new Area(clientBounds));
				clientBounds = a1.getBounds();
			}
			
			if (clientBounds.width <= 0 || clientBounds.height <= 0) {
				return;
			}

			BufferedImage img = render(clientBounds, shadingMatrix, shadingMatrix.createInverse());
			AffineTransform temp = processor.graphics.getTransform(); 
			// The identity transform maps image pixels one to one onto clientBounds, which is
			// already in device coordinates.
			processor.graphics.setTransform(ContentProcessor.IDENTITY);
			processor.drawImage(img, clientBounds.x, clientBounds.y);
			processor.graphics.setTransform(temp); // restore transform 

		} catch (PDFException e) {
            LicenseValidator.handleException(e);
		} catch (Throwable t) {
            LicenseValidator.handleException(t);
		}
	}

	public boolean isCustomMatrixSet() {
		return customMatrixSet;
	}

	public void setMatrix(AffineTransform matrix) {
		customMatrixSet = true;
		// A null argument resets the matrix to identity. Otherwise a copy is stored, so later
		// changes to the caller's transform do not affect this shading.
		this.matrix = (matrix == null) ? ContentProcessor.IDENTITY : new AffineTransform(matrix);
	}

	public final AffineTransform getMatrix() {
		return matrix;
	}
	
	/**
	 * Sets the background color; does nothing by default.
	 * @param backgroundColor
	 */
	public void setBackground(Color backgroundColor) {
	}

}
