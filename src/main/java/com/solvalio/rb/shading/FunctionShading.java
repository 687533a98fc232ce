/*
 * Paints a shading whose color at each point is a function of two coordinates. render maps each
 * device pixel through the supplied inverse matrix and skips pixels outside BBox. It then maps the
 * rest through the inverse of Matrix into function space and skips those outside Domain. The
 * function is evaluated for each remaining pixel, its outputs are stored as 0..255 samples, and
 * those pixels are made opaque in the ARGB result.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Represents a shading based on a function
 */
public class FunctionShading extends Shading {
	private PDFFunction function;
	private ColorConverter colorSpace;
	/**
	 * Domain is ordered x0 x1 y0 y1 and defaults to the unit square. The default is kept when the
	 * entry has fewer than four values.
	 */
	private double[] domain = {0, 1, 0, 1};
	private AffineTransform domainMatrix = ContentProcessor.IDENTITY;
	/**
	 * Only the inverse is used when rendering. It stays identity when Matrix is absent, malformed
	 * or not invertible.
	 */
	private AffineTransform inverseMatrix = domainMatrix;
	private Rectangle2D bbox;

	public FunctionShading(PdfDictionary dict, PageResourceManager resources, ColorConverter colorSpace) throws PDFException {
		super(dict);

		this.colorSpace = colorSpace;
		this.function = resources.loadFont(dict.getResolved("Function"), 0);

		PdfArray decode = (PdfArray)dict.getResolved("Domain");
		if (decode != null && decode.size() >= 4) {
			domain[0] = StringUtil.getDouble(decode.get(0));
			domain[1] = StringUtil.getDouble(decode.get(1));
			domain[2] = StringUtil.getDouble(decode.get(2));
			domain[3] = StringUtil.getDouble(decode.get(3));
		}
		
		try {
			PdfArray matrix2 = dict.getAs("Matrix", PdfArray.class);
			if (matrix2 != null && matrix2.size() >= 6) {
				this.domainMatrix = new AffineTransform(StringUtil.getDouble(matrix2.get(0)), 
						StringUtil.getDouble(matrix2.get(1)), 
						StringUtil.getDouble(matrix2.get(2)), 
						StringUtil.getDouble(matrix2.get(3)), 
						StringUtil.getDouble(matrix2.get(4)), 
						StringUtil.getDouble(matrix2.get(5))); 
				// If inversion throws, domainMatrix already holds the new values, but
				// inverseMatrix stays identity.
				inverseMatrix = this.domainMatrix.createInverse();
			}
		} catch (InvalidPdfObjectException e) {
		} catch (NoninvertibleTransformException e) {
		}
		
		bbox = PdfConversions.toRectangle((PdfArray)dict.getResolved("BBox"));
	}
	
	/**
	 * @see com.solvalio.rb.shading.Shading#render(java.awt.Rectangle, java.awt.geom.AffineTransform, java.awt.geom.AffineTransform)
	 */
	@Override
	public BufferedImage render(Rectangle rect, AffineTransform viewMatrix, AffineTransform inverse) throws NoninvertibleTransformException, PDFException {
		FunctionEvaluator evaluator = function.createEvaluator();
		
		int[] workBuffer = new int[rect.width * rect.height * colorSpace.getNumComponents()];
		byte[] alphaBuffer = new byte[rect.width * rect.height]; 
		
		int numComponents = colorSpace.getNumComponents();
		
		float[] outputs = null;
		float[] input = new float[2];
		float[] output = new float[2];
		
		int idx = 0;
		int aidx = 0;
		for (int y = 0; y < rect.height; y++) {
			for (int x = 0; x < rect.width; x++) {
				input[0] = x + rect.x;
				input[1] = y + rect.y;
				// Maps the device pixel into shading space. The BBox test happens here, before the
				// inverse of Matrix maps the point into function space.
				inverse.transform(input, 0, output, 0, 1);
				// With a null bbox, no pixel is rejected at this step.
				if (bbox != null && !bbox.contains(output[0], output[1])) {
					idx += numComponents;
					aidx++;
					continue;
				}

				// Source and destination are the same array, which AffineTransform.transform
				// allows.
				inverseMatrix.transform(output, 0, output, 0, 1);
				
				// Points outside Domain are left transparent rather than clamped; the bounds are
				// inclusive.
				if (output[0] < domain[0] || output[0] > domain[1] || output[1] < domain[2] || output[1] > domain[3]) {
					idx += numComponents;
					aidx++;
					continue;
				}

				outputs = evaluator.evaluate(output, outputs);
				for (int i = 0; i < outputs.length; i++) {
					// Truncates rather than rounds, so 0.5 becomes 127. One entry is written per
					// function output.
					workBuffer[idx + i] = (int)(outputs[i] * 255);
				}
				alphaBuffer[aidx] = -1;
				idx += numComponents;
				aidx++;
			}
		}
		
		BufferedImage img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		int[] dest = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
		colorSpace.convertToArgb(workBuffer, rect.width, rect.height, 8, dest, 0);
		for (int i = 0; i < alphaBuffer.length; i++) {
			dest[i] = (dest[i] & 0x00FFFFFF) | (alphaBuffer[i] << 24);
		}

		return img;
	}
	
	@Override
	public ColorConverter getColorSpace() {
		return colorSpace;
	}
	
	@Override
	public String getDescription() {
		return "Function-based shading";
	}
}
