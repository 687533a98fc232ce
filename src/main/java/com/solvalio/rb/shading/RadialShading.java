/*
 * Renders a PDF radial shading into an ARGB image. Colours are taken from a function evaluated
 * along a parameter t between two circles: a start circle (startCenter, startRadius) and an end
 * circle (endCenter, endRadius). The constructor reads the circles, Domain, Extend and Function,
 * and caches the colours at both ends of the domain. render clips the work to the box around both
 * circles and splits it by rows among ShadeRowTask workers on a shared executor. Each worker
 * solves a quadratic per device pixel in fillPixel and writes colour components and an alpha byte
 * into shared arrays. render then converts those arrays to ARGB once all tasks are done.
 */
package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.FunctionEvaluator;
import com.solvalio.rb.function.PDFFunction;
import com.solvalio.util.LicenseValidator;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Radial shading
 *
 */
public class RadialShading extends Shading {
	
	/**
	 * Parameter range mapped onto t in [0, 1]; it stays 0..1 when the dictionary has no Domain
	 * entry.
	 */
	private float[] domain = new float[] {0, 1};
	private Point2D.Double startCenter;
	private double startRadius;
	private Point2D.Double endCenter;
	private double endRadius;
	/**
	 * Function outputs at domain[0] and domain[1], scaled to 0..255, used wherever an extended
	 * area is painted with a flat end colour.
	 */
	private int[] startColors, endColors;
	/**
	 * Whether to paint before the start circle (index 0) and beyond the end circle (index 1); both
	 * default to false.
	 */
	private boolean[] extend = new boolean[2];
	private PDFFunction f;
	private ColorConverter cs;

	/**
	 * Create a RadialShader based on the information in dict.
	 * @param dict - shading dictionary
	 * @param pageRes -  lowest-level page resources for this rendering (used to find colorspace)
	 * @param cs - Colorspace
	 */
	public RadialShading(PdfDictionary dict, PageResourceManager pageRes, ColorConverter cs) throws PDFException {
		super(dict);
		this.cs = cs;
		// Coords holds six numbers in order: start x, start y, start radius, end x, end y, end
		// radius.
		PdfArray co = (PdfArray)dict.getResolved("Coords");
		startCenter = new Point2D.Double(StringUtil.toDouble(co.get(0)), StringUtil.toDouble(co.get(1)));
		startRadius = StringUtil.toDouble(co.get(2));
		endCenter = new Point2D.Double(StringUtil.toDouble(co.get(3)), StringUtil.toDouble(co.get(4)));
		endRadius = StringUtil.toDouble(co.get(5));
		
		PdfArray da = (PdfArray)dict.getResolved("Domain");
		if (da != null) {
			domain[0] = StringUtil.toFloat(da.get(0));
			domain[1] = StringUtil.toFloat(da.get(1));
		}
				
		PdfArray ea = (PdfArray)dict.getResolved("Extend");
		if (ea != null) {
			extend[0] = StringUtil.toBoolean(ea.get(0), false);
			extend[1] = StringUtil.toBoolean(ea.get(1), false);
		}

		f = PDFFunction.parseFunction(dict.getResolved("Function"), pageRes);

        // Evaluated once here so the end colours need no per-pixel function call; an output of 0.6
        // becomes (int)(153.0) = 153, and 0.5 truncates to 127.
        FunctionEvaluator fe = f.createEvaluator();
        float[] tmp = fe.evaluate(new float[] {domain[0]}, null);
        startColors = new int[tmp.length];
        for (int i=0; i < tmp.length; i++)
        	startColors[i] = (int)(tmp[i] * 255);
        tmp = fe.evaluate(new float[] {domain[1]}, null);
        endColors = new int[tmp.length];
        for (int i=0; i < tmp.length; i++)
        	endColors[i] = (int)(tmp[i] * 255);
	}

	/**
	 * Render to the given Image
	 * @param rect - rectangle to be painted
	 * @param actoDeviceTx - user to device (page to image) transform
	 * @param deviceToUserTx - device to user transform
	 * @throws NoninvertibleTransformException
	 */
	@Override
	public BufferedImage render(Rectangle rect, AffineTransform actoDeviceTx, AffineTransform deviceToUserTx) throws NoninvertibleTransformException, PDFException {
		int totalPixels = rect.width * rect.height;
		// Holds cs.getNumComponents() ints per pixel, row-major over rect; an alpha left at 0
		// leaves that pixel transparent.
		int[] pixels = new int[totalPixels * cs.getNumComponents()];
		byte[] alphas = new byte[totalPixels];
		
// If using an extended shading and drawing self-contained, handle as a special case.
		if (startRadius > endRadius && extend[0]) {
			// When one circle encloses the other and that side is extended, every pixel starts as
			// the outer flat colour, including pixels outside the bounds scanned below.
			for (int i=0; i < pixels.length; ) {
		        for (int j = 0; j < startColors.length; j++)
		            pixels[i++] = startColors[j];
			}
			Arrays.fill(alphas, (byte)0xFF);
		} else if (startRadius < endRadius && extend[1]) {
			for (int i=0; i < pixels.length; ) {
		        for (int j = 0; j < endColors.length; j++)
		            pixels[i++] = endColors[j];
			}
			Arrays.fill(alphas, (byte)0xFF);
		}
		
// Calculate the full bounding area of the circles, and then use that as a bound to reduce the area which we need to check.
		Rectangle2D firstBox = new Rectangle2D.Double(startCenter.x - startRadius, startCenter.y - startRadius, 2 * startRadius, 2 * startRadius);
		firstBox.add(new Rectangle2D.Double(endCenter.x - endRadius, endCenter.y - endRadius, 2 * endRadius, 2 * endRadius));

		// The union box covers every interpolated circle, because each circle's box is a linear
		// blend of the two end boxes; only its device bounds inside rect are scanned.
		firstBox = actoDeviceTx.createTransformedShape(firstBox).getBounds();
		Rectangle bounds = ((Rectangle)firstBox).intersection(rect);
		
		// Shared row cursor, so each row is claimed by exactly one task and no two tasks write the
		// same array slots.
		AtomicInteger rowCounter = new AtomicInteger(bounds.y);
		int maxTasks = executor.getMaximumPoolSize();
		Future<?>[] rowTasks = new Future<?>[maxTasks];
		
		for (int i=0; i < maxTasks; i++)
			rowTasks[i] = executor.submit(new ShadeRowTask(rowCounter, rect, bounds, deviceToUserTx, pixels, alphas));
		
		// All tasks must finish before the arrays are read below; exceptions from get() are
		// ignored.
		for (int i=0; i < maxTasks; i++)
			try {
				rowTasks[i].get();
			} catch (Throwable e) {
			}

// Create Java image and copy pixels to it				
		BufferedImage bi = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
		int[] buf = ((DataBufferInt)bi.getRaster().getDataBuffer()).getData();
		
		// Components are treated as 8-bit values, matching the 0..255 scaling used when they were
		// written.
		cs.convertToArgb(pixels, rect.width, rect.height, 8, buf, 0);

// Add alpha values
		for (int i=0; i < alphas.length; i++)
			buf[i] = buf[i] & 0xFFFFFF | alphas[i] << 24;
		
		return bi;
	}
	
	/**
	 * Solves a t^2 + b t + c = 0 for the circle parameter at one pixel. w is the first component
	 * index in data and al is the alpha index. When no usable root is found and no extend rule
	 * applies, it writes nothing.
	 */
	private void fillPixel(float a, float b, float c, float startD, float endD, FunctionEvaluator fe, int[] data, int w, byte[] alphas, int al) throws PDFException {
	    float[] in = new float[1];
	    double t;
	    // Example: start centre (0,0) radius 0, end centre (0,0) radius 10, pixel 5 units out
	    // gives a=-100, b=0, c=25. Then disc=10000, t1=-0.5 and t0=0.5, so t=0.5.
	    double disc = b*b - 4*a*c;
	    if (disc >= 0) {
	    	double t1 = (-b + Math.sqrt(disc)) / (2*a);
	    	double t0 = (-b - Math.sqrt(disc)) / (2*a);
	    	// When both roots are in range the larger t wins, since later circles are painted over
	    	// earlier ones.
	    	if (t1 >= 0 && t1 <= 1 && t0 >= 0 && t0 <=1) {
	    		t = t0 > t1 ? t0 : t1;
	    	} else if (t1 >= 0 && t1 <= 1) {
	    		t = t1;
	    	} else if (t0 >= 0 && t0 <= 1) {
	    		t = t0;
	    	} else if (t0 > t1) {
	    		// Larger root below 0: only the start extension can apply, and only if the circle
	    		// radius at that t is not negative; otherwise the end extension is tried.
	    		if (t0 < 0) {
	    			if (extend[0]) {
	    				if (startRadius + t0 * (endRadius - startRadius) >= 0) {
	    			        for (int i = 0; i < startColors.length; i++)
	    			            data[w++] = startColors[i];
	    			        alphas[al] = (byte)0xFF;
	    					return;
	    				} else if (extend[1]) {
	    					for (int i = 0; i < endColors.length; i++)
	    			            data[w++] = endColors[i];
	    					alphas[al] = (byte)0xFF;
		    				return;
	    				}
	    			}
	    			return;
	    		} else {
	    			// Larger root past 1: the end extension applies if the radius at t0 is not
	    			// negative, else the start extension is tried.
	    			if (extend[1]) {
	    				if (startRadius + t0 * (endRadius - startRadius) >= 0) {
	    					for (int i = 0; i < endColors.length; i++)
	    			            data[w++] = endColors[i];
	    					alphas[al] = (byte)0xFF;
	    					return;
	    				} else if (extend[0]) {
	    					for (int i = 0; i < startColors.length; i++)
	    			            data[w++] = startColors[i];
	    					alphas[al] = (byte)0xFF;
		    				return;
	    				}
	    			}
	    			return;
	    		}
	    	} else { // t0 <= t1
	    		// Same rules as above with t1 as the larger root, which happens when a is
	    		// positive.
	    		if (t1 < 0) {
	    			if (extend[0]) {
	    				if (startRadius + t1 * (endRadius - startRadius) >= 0) {
	    			        for (int i = 0; i < startColors.length; i++)
	    			            data[w++] = startColors[i];
	    					alphas[al] = (byte)0xFF;
	    					return;
	    				} else if (extend[1]) {
	    					for (int i = 0; i < endColors.length; i++)
	    			            data[w++] = endColors[i];
	    					alphas[al] = (byte)0xFF;
		    				return;
	    				}
	    			}
	    			return;
	    		} else {
	    			if (extend[1]) {
	    				if (startRadius + t1 * (endRadius - startRadius) >= 0) {
	    					for (int i = 0; i < endColors.length; i++)
	    			            data[w++] = endColors[i];
	    					alphas[al] = (byte)0xFF;
		    				return;
	    				} else if (extend[0]) {
	    					for (int i = 0; i < startColors.length; i++)
	    						data[w++] = startColors[i];
	    					alphas[al] = (byte)0xFF;
		    				return;
	    				}
	    			}
	    			return;
	    		}
	    	}
	        
    		in[0] = (float)(t * (endD - startD) + startD);
    		// t is mapped linearly into the domain, so t=0.5 with domain 0..1 evaluates the
    		// function at 0.5.
    		float[] tmp = fe.evaluate(in, null);

	        for (int i = 0; i < tmp.length; i++)
	            data[w++] = (int)(tmp[i] * 255);
	        
	        alphas[al] = (byte)0xFF;
	    } else { // no real solution for t
	    	// No circle passes through the pixel; it is coloured only when one circle encloses the
	    	// other and that side is extended, as in render's prefill.
	    	if (startRadius > endRadius && extend[0]) {
		        for (int i = 0; i < startColors.length; i++)
		            data[w++] = startColors[i];
				alphas[al] = (byte)0xFF;
				return;
	    	} else if (startRadius < endRadius && extend[1]) {
				for (int i = 0; i < endColors.length; i++)
		            data[w++] = endColors[i];
				alphas[al] = (byte)0xFF;
				return;
	    	}
	    	return;
	    }
	}
 	
	/**
	 * Worker that repeatedly claims a device row from rowCounter and shades every pixel of that
	 * row inside bounds, writing into the shared data and alphas arrays.
	 */
	private class ShadeRowTask implements Runnable {
		private AffineTransform d2u;
		private Rectangle clip, bounds;
		private int[] data;
		private byte[] alphas;
		private AtomicInteger rowCounter;
		
		public ShadeRowTask (AtomicInteger rowCounter,Rectangle clip, Rectangle bounds, AffineTransform d2u, int[] data, byte[] alphas) {
			this.rowCounter = rowCounter;
			this.clip = clip;
			this.bounds = bounds;
			this.d2u = d2u;
			this.data = data;
			this.alphas = alphas;
		}
		@Override
		public void run() {			
			// Pixel-independent parts of the quadratic are computed once per task. Each task
			// creates its own FunctionEvaluator.
			double a1 = Math.pow(endCenter.x - startCenter.x, 2);
			double a2 = Math.pow(endCenter.y - startCenter.y, 2);
			double a = startRadius*startRadius;
			double b = -2 * startRadius * (endRadius - startRadius);
			double c = Math.pow(endRadius - startRadius, 2);
			double a4 = startCenter.x * startCenter.x;
			double a5 = startCenter.y * startCenter.y;
			
			// Quadratic coefficient: squared centre distance minus squared radius change.
			double s = a1 + a2 - c;
			FunctionEvaluator fe = f.createEvaluator();
			
			Point p = new Point();
			Point2D.Float pu = new Point2D.Float();
			
			int nc = cs.getNumComponents();
					
			for (int y = rowCounter.getAndIncrement(); y < bounds.height + bounds.y; y = rowCounter.getAndIncrement()) {
				// Pixel index relative to clip. Example: clip at (10,20) width 100, bounds.x=15,
				// row 22 gives 2*100+5=205, so pos=615 with three components.
				int nx = (y - clip.y) * clip.width + (bounds.x - clip.x);
				int pos = nx * nc;
				for (int x = bounds.x; x < bounds.x + bounds.width; x++) {
					p.x = x;
					p.y = y;
					d2u.transform(p, pu);
					
					// a3 accumulates the squared distance from the user-space point to the start
					// centre; c1 then subtracts the squared start radius.
					double a3 = pu.x * pu.x - 2 * pu.x * startCenter.x + a4;
					double b1 = -2 * (endCenter.x - startCenter.x) * (pu.x - startCenter.x);
					a3 += pu.y * pu.y - 2 * pu.y * startCenter.y + a5;
					double b2 = -2 * (endCenter.y - startCenter.y) * (pu.y - startCenter.y);
					double b3 = b1 + b2 + b;
					double c1 = a3 - a;
					// A failing evaluation is passed to LicenseValidator.handleException and the
					// loop continues with the next pixel.
					try {
						fillPixel((float)s, (float)b3, (float)c1, domain[0], domain[1], fe, data, pos, alphas, nx);
					} catch (PDFException e) {
						LicenseValidator.handleException(e);
					}
					pos += nc;
					nx++;
				}
			}
		}
	}
	
	@Override
	public ColorConverter getColorSpace() {
		return cs;
	}

	@Override
	public String getDescription() {
		return "Radial shading";
	}
}
