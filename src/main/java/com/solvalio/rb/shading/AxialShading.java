/*
 * Renders an axial gradient into an ARGB image covering a device clip rectangle. The constructor
 * reads Coords, Domain, Function and Extend, precomputes the squared axis length and, for each
 * extended end, the colour at that end of the domain. For every pixel, render maps the device
 * point back through the inverse shading transform and projects it onto the axis to get a ratio t.
 * Pixels with t in 0..1 take the function output for the matching domain value; pixels beyond
 * either end take that end's extend colour or stay transparent. A horizontal or vertical
 * device-space axis lets one sample fill a whole column or row; otherwise rows are shared among
 * the inherited executor's workers.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.util.LicenseValidator;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/*************************************************************************
 * Axial shading
 */
public class AxialShading extends Shading {
	private double[] coords;
	private double[] domain;
	private ColorConverter colorSpace;
	private PDFFunction function;
	/**
	 * Divisor of the projection in fillPixel, shadePoint and getPixelValue; if both endpoints
	 * coincide it is 0, t becomes NaN or infinite, and NaN fails both range tests so such points
	 * take the end-extend branch.
	 */
	private final double axisLengthSquared;
	/**
	 * Packed RGB from the colour converter, returned by getPixelValue for points before the axis
	 * start; 0 when the start is not extended.
	 */
	private int startColor;
	/**
	 * Per-component values scaled to 0..255 for fillPixel and shadePoint; null means points before
	 * the start stay unpainted.
	 */
	private int[] startExtendColors;
	private int endColor;
	private int[] endExtendColors;

	/**
	 * Constructs an axial shading object from a dictionary.
	 */
	public AxialShading(PdfDictionary dict, PageResourceManager resources, ColorConverter colorSpace) throws PDFException {
		super(dict);

		// Holds x0, y0, x1, y1 of the axis in shading space.
		coords = new double[4];
		// Default domain of 0 to 1, kept when the dictionary has no Domain entry.
		domain = new double[] { 0, 1 };

		this.colorSpace = colorSpace;

		PdfArray coordsArray = (PdfArray) dict.getResolved(KEY_COORDS);
		coords[0] = StringUtil.toDouble(coordsArray.get(0));
		coords[1] = StringUtil.toDouble(coordsArray.get(1));
		coords[2] = StringUtil.toDouble(coordsArray.get(2));
		coords[3] = StringUtil.toDouble(coordsArray.get(3));

		PdfArray domainArray = (PdfArray) dict.getResolved(KEY_DOMAIN);
		if (domainArray != null) {
			domain[0] = StringUtil.toDouble(domainArray.get(0));
			domain[1] = StringUtil.toDouble(domainArray.get(1));
		}

		function = PDFFunction.parseFunction(dict.getResolved(KEY_FUNCTION), resources);
		axisLengthSquared = Math.pow(coords[2] - coords[0], 2)
				+ Math.pow(coords[3] - coords[1], 2);
		
		// Figure out the extend color at the start point
		PdfArray extendArray = (PdfArray) dict.getResolved(KEY_EXTEND);
		// Extend[0] controls the start end; toBoolean falls back to false.
		if (extendArray != null && StringUtil.toBoolean(extendArray.get(0), false)) {
			FunctionEvaluator fe = function.createEvaluator();
			float extendDomain = (float)domain[0];
			// Evaluating at domain[0] gives the colour at t = 0; the returned array holds the
			// colour components.
			float[] input = fe.evaluate(new float[] { extendDomain }, null);
			startColor = colorSpace.toRgb(input);
			
			// Get the extend colors
			startExtendColors = new int[input.length];
			for(int i = 0; i < input.length; i ++) {
				// Each component is scaled and truncated, so 0.5 becomes 127.
				startExtendColors[i] = (int)(input[i] * 255);
			}
		} else {
			startColor = 0;
			startExtendColors = null;
		}

		// Figure out the extend color at the end point
		if (extendArray != null && StringUtil.toBoolean(extendArray.get(1), false)) {
			FunctionEvaluator fe = function.createEvaluator();
			float extendDomain = (float)domain[1];
			float[] input = fe.evaluate(new float[] { extendDomain }, null);
			endColor = colorSpace.toRgb(input);
			
			// Get the extend colors
			endExtendColors = new int[input.length];
			for(int i = 0; i < input.length; i ++) {
				endExtendColors[i] = (int)(input[i] * 255);
			}
		} else {
			endColor = 0;
			endExtendColors = null;
		}
	}

	public double[] getCoords() {
		return coords;
	}

	@Override
	public BufferedImage render(Rectangle ctmClipBounds, AffineTransform shadingTransform, AffineTransform inShadingInv)
			throws NoninvertibleTransformException, PDFException {
		Rectangle bounds = ctmClipBounds;
		
		// Component-interleaved buffer rather than packed ARGB; a 10x4 rectangle in a
		// three-component space needs 120 ints.
		int[] argb = new int[bounds.width * bounds.height * colorSpace.getNumComponents()];
		// Starts all zero, so any pixel no shading step paints stays fully transparent.
		byte[] alpha = new byte[bounds.width * bounds.height];
		FunctionEvaluator fe = function.createEvaluator();

		boolean columnFill = false;
		boolean rowFill = false;
		// Maps both endpoints to device space; equal y values mean a horizontal axis, so colour is
		// constant down each column, and equal x values mean constant colour along each row. Only
		// exact equality selects these paths.
		if (shadingTransform != null) {
			double[] fillCoords = new double[4];
			shadingTransform.transform(coords, 0, fillCoords, 0, 2);

			if (fillCoords[1] == fillCoords[3]) {
				columnFill = true;
			} else if (fillCoords[0] == fillCoords[2]) {
				rowFill = true;
			}
		}

		if (columnFill) {
			shadeByColumn(bounds, argb, colorSpace.getNumComponents(), alpha, inShadingInv, fe);
		} else if (rowFill) {
			shadeByRow(bounds, argb, colorSpace.getNumComponents(), alpha, inShadingInv, fe);
		} else {
			shadeInThreads(bounds, argb, colorSpace.getNumComponents(), alpha, inShadingInv, fe);
		}

		BufferedImage buffImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		int[] convArgb = ((DataBufferInt) buffImage.getRaster().getDataBuffer()).getData();
		// Converts the component buffer into the image's own pixel array, 8 bits per component.
		colorSpace.convertToArgb(argb, bounds.width, bounds.height, 8, convArgb, 0);

		// Add alpha
		for (int i = 0; i < alpha.length; i++) {
			// The byte is sign-extended before shifting, so (byte) 255 gives 0xFF000000 and 0
			// leaves the pixel transparent.
			convArgb[i] = (convArgb[i] & 0x00ffffff) | (alpha[i] << 24);
		}

		return buffImage;
	}
	
	/**
	 * Shade a pixel at the given location
	 */
	public void fillPixel(double x, double y, FunctionEvaluator fe, int[] pixels, int pix, byte[] alpha, int a) {
		float[] input = new float[1];
		// Scalar projection t = ((P - P0) · (P1 - P0)) / |P1 - P0|²; for axis (0,0) to (10,0) and
		// point (5,3), t = 50 / 100 = 0.5, giving function input 0.5 with the default domain.
		double fillRatio = ((coords[2] - coords[0])
				* (x - coords[0]) + (coords[3] - coords[1]) * (y - coords[1]))
				/ axisLengthSquared;

		if (fillRatio >= 0 && fillRatio <= 1) {
			input[0] = (float) (domain[0] + (domain[1] - domain[0]) * fillRatio);
			
			try {
				float[] output = fe.evaluate(input, null);

				for (int c = 0; c < output.length; c++) {
					pixels[pix++] = (int)(output[c] * 255);
				}
				
				alpha[a] = (byte) 255;
			} catch (PDFException e) {
				// A failed evaluation is only logged; the pixel keeps alpha 0.
				LicenseValidator.logThrowable(e);
			}
		} else if (fillRatio < 0) {
			// Use the starting extend color
			if (startExtendColors != null) {
				for(int c = 0; c < startExtendColors.length; c++) {
					pixels[pix++] = startExtendColors[c];
				}
					
				alpha[a] = (byte) 255;
			}
		} else {
			// Use the ending extend color
			if (endExtendColors != null) {
				for(int c = 0; c < endExtendColors.length; c++) {
					pixels[pix++] = endExtendColors[c];
				}
					
				alpha[a] = (byte) 255;
			}
		}
	}
	
	/**
	 * Shade the given point
	 */
	public boolean shadePoint(double x, double y, FunctionEvaluator fe, int[] curPixelValue) throws PDFException {
		// Same projection as fillPixel, but the result goes into curPixelValue and the return
		// value says whether the point is painted; evaluator exceptions propagate to the caller.
		float[] input = new float[1];
		double fillRatio = ((coords[2] - coords[0])
				* (x - coords[0]) + (coords[3] - coords[1]) * (y - coords[1]))
				/ axisLengthSquared;

		if (fillRatio >= 0 && fillRatio <= 1) {
			input[0] = (float) (domain[0] + (domain[1] - domain[0]) * fillRatio);
			
			float[] output = fe.evaluate(input, null);
			for (int c = 0; c < output.length; c++) {
				curPixelValue[c] = (int)(output[c] * 255);
			}
			
			return true;
		} else if ( fillRatio < 0) {
			// Use the starting extend color
			if(this.startExtendColors != null) {
				for(int c = 0; c < this.startExtendColors.length; c ++) {
					curPixelValue[c] = startExtendColors[c];
				}				
				
				return true;
			} else {
				return false;
			}
		} else {
			// Use the ending extend color
			if(this.endExtendColors != null) {
				for(int c = 0; c < this.endExtendColors.length; c ++) {
					curPixelValue[c] = endExtendColors[c];
				}				
				
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Shade the given point and return the pixel value
	 */
	public int getPixelValue(double x, double y, FunctionEvaluator fe) throws PDFException {
		float[] input = new float[1];
		double fillRatio = ((coords[2] - coords[0])
				* (x - coords[0]) + (coords[3] - coords[1]) * (y - coords[1]))
				/ axisLengthSquared;

		if (fillRatio >= 0 && fillRatio <= 1) {
			input[0] = (float) (domain[0] + (domain[1] - domain[0]) * fillRatio);
			
			float[] output = fe.evaluate(input, null);
			// Returns packed RGB rather than components; outside the axis it returns the
			// precomputed end colour, 0 when that end is not extended.
			return this.colorSpace.toRgb(output);
		} else if ( fillRatio < 0) {
			// Use the starting extend color
			return startColor;
		} else {
			// Use the ending extend color
			return endColor;
		}
	}

	/**
	 * Samples only the top pixel of each column and copies it down, stepping one image row (width
	 * * numComponents ints) at a time; columns without colour keep alpha 0.
	 */
	private void shadeByColumn(Rectangle bounds, int[] pixels, int numComponents, byte[] alpha, AffineTransform inShadingInv, FunctionEvaluator fe)
			throws PDFException {
		Point pt = new Point();
		Point2D.Double ref = new Point2D.Double();
		
		int[] curPixelValue = new int[numComponents];
		
		for (int x = 0; x < bounds.getWidth(); x++) {
			pt.x = x + bounds.x;
			pt.y = bounds.y;
			inShadingInv.transform(pt, ref);
			
			boolean hasColor = shadePoint(ref.x, ref.y, fe, curPixelValue);
			int pix = x * numComponents;
			int a = x;
			if (hasColor) {
				for(int y = 0; y < bounds.getHeight(); y++) {
					for(int c = 0; c < numComponents; c++) {
						pixels[pix + c] = curPixelValue[c];
					}
					
					alpha[a] = (byte)0xFF;
					
					pix += bounds.width * numComponents;
					a += bounds.width;
				}
			}
		}
	}

	/**
	 * Samples only the left pixel of each row and copies it across the whole row.
	 */
	private void shadeByRow(Rectangle bounds, int[] pixels, int numComponents, byte[] alpha, AffineTransform inShadingInv, FunctionEvaluator fe)
			throws PDFException {
		Point pt = new Point();
		Point2D.Double ref = new Point2D.Double();
		
		int[] curPixelValue = new int[numComponents];
		
		for (int y = 0; y < bounds.getHeight(); y++) {
			pt.x = bounds.x;
			pt.y = y + bounds.y;
			inShadingInv.transform(pt, ref);

			boolean hasColor = shadePoint(ref.x, ref.y, fe, curPixelValue);
			if (hasColor) {
				int pix = y * bounds.width * numComponents;
				int a = y * bounds.width;
				for (int x = 0; x < bounds.width; x++) {
					for(int c = 0; c < numComponents; c ++) {
						pixels[pix++] = curPixelValue[c];
					}
					
					alpha[a++] = (byte)0xFF;
				}
			}
		}
	}

	/**
	 * Worker that repeatedly claims the next unshaded row from a shared counter; each row index
	 * goes to one worker, so workers write disjoint parts of pixels and alpha.
	 */
	private class ShadeWorker implements Runnable {
		private AtomicInteger nextRow;
		private Rectangle bounds;
		private AffineTransform inShadingInv;
		private int[] pixels;
		private byte[] alpha;
		private int numComponents;

		public ShadeWorker(Rectangle bounds, AtomicInteger nextRow, AffineTransform inShadingInv, int[] pixels, byte[] alpha, int numComponents) {
			this.bounds = bounds;
			this.nextRow = nextRow;
			this.inShadingInv = inShadingInv;
			this.pixels = pixels;
			this.alpha = alpha;
			this.numComponents = numComponents;
		}

		@Override
		public void run() {
			Point pt = new Point();
			Point2D.Double ref = new Point2D.Double();
			// Each worker builds its own evaluator from function instead of using the one render
			// created.
			FunctionEvaluator fe = function.createEvaluator();

			
			int y = nextRow.getAndIncrement();
			// Indices past the last row end the loop; every worker stops once the counter passes
			// bounds.height.
			while (y < bounds.height) {
				pt.y = y + bounds.y;
				pt.x = bounds.x;
				
				int pix = y * bounds.width * numComponents;
				int a = y * bounds.width;
				
				for (int x = 0; x < bounds.width; x++) {
					// Transforms the current device pixel, then pt.x advances one pixel to the
					// right for the next iteration.
					inShadingInv.transform(pt, ref);
					fillPixel(ref.x, ref.y, fe, pixels, pix, alpha, a);
					pix += numComponents;
					a++;
					pt.x++;
				}

				y = nextRow.getAndIncrement();
			}
		}
	}

	/**
	 * Submits as many workers as the executor's maximum pool size, all sharing one row counter and
	 * the same output buffers.
	 */
	private void shadeInThreads(Rectangle bounds, int[] pixels, int numComponents, byte[] alpha, AffineTransform inShadingInv, FunctionEvaluator fe)
			throws PDFException {
		AtomicInteger nextRow = new AtomicInteger(0);
		int maxThreads = executor.getMaximumPoolSize();
		Future<?>[] shadeResults = new Future<?>[maxThreads];

		// Spawn threads to draw the rows
		for (int i = 0; i < maxThreads; i++) {
			shadeResults[i] = executor.submit(new ShadeWorker(bounds, nextRow, inShadingInv, pixels, alpha, numComponents));
		}

		// Wait for all threads
		for (int i = 0; i < maxThreads; i++) {
			try {
				// Blocks until the worker finishes so every row is written before render converts
				// the buffer; worker failures are swallowed, leaving unfinished rows transparent.
				shadeResults[i].get();
			} catch (Throwable t) {
				// ignore
			}
		}
	}

	@Override
	public ColorConverter getColorSpace() {
		return colorSpace;
	}

	@Override
	public String getDescription() {
		return "Axial shading";
	}
}
