package com.solvalio.rb.shading;

import com.solvalio.pdf.PDFException;
import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.function.FunctionEvaluator;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Enumeration;

public class ShadeEdge implements Comparable<ShadeEdge>{
	/**
	 * Edge state at the top row: x and color of both sides plus their per-unit-y steps.
	 */
	double leftX, leftSlope, rightX, rightSlope; // left and right are only approximate, determined by slopes of two lower edges
	float[] leftColor, rightColor, leftColorStep, rightColorStep; // left and right are only approximate, determined by slopes of two lower edges
	Rectangle2D.Double bounds; // bounding box around this edge
	/**
	 * paramV is compared first, then paramU, when edge lists are sorted.
	 */
	double paramU, paramV; // sort keys
	ShadeEdge next; // linked list at the same vertical coordinate
	
	/**
	 * Create an edge from three control points
	 * @param p0 - Coordinate 1
	 * @param p1 - Coordinate 2
	 * @param p2 - Coordinate 3
	 * @param c0 - color at first coordinate
	 * @param c1 - color at second coordinate
	 * @param c2 - color at third coordinate
	 * @param paramU - sort key
	 * @param paramV - sort key
	 * @param next - linked list
	 */
	public ShadeEdge(Point2D.Double p0, Point2D.Double p1, Point2D.Double p2, float[] c0, float[] c1, float[] c2,
			double paramU, double paramV, ShadeEdge next)
	{
		this.paramU = paramU;
		this.paramV = paramV;
		this.next = next;
		
// initialize from points which are in vertically increasing order
    	if (p0.y > p1.y || (p0.y == p1.y && p0.x > p1.x)) {
    		Point2D.Double tmpp = p0;
    		float[] tmpc = c0;
    		p0 = p1;
    		c0 = c1;
    		p1 = tmpp;
    		c1 = tmpc;
    	}
    	
    	if (p0.y > p2.y || (p0.y == p2.y && p0.x > p2.x)) {
    		Point2D.Double tmpp = p0;
    		float[] tmpc = c0;
    		p0 = p2;
    		c0 = c2;
    		p2 = tmpp;
    		c2 = tmpc;
    	}
    	
// put the other point into the right place
    	if (p1.y > p2.y || (p1.y == p2.y && p1.x > p2.x)) {  
    		Point2D.Double tmpp = p1;
    		float[] tmpc = c1;
    		p1 = p2;
    		c1 = c2;
    		p2 = tmpp;
    		c2 = tmpc;
    	}

    	int nc = c0.length; 
		leftColorStep = new float[nc];
		rightColorStep = new float[nc];
    	
    	// Triangle with a distinct top vertex: this edge covers only the part from p0 down to p1's
    	// height; a lower part becomes a second edge linked in next.
    	if (p0.y < p1.y) {  // we only want to create the top triangle for now
    		leftX = rightX = p0.x;
    		leftColor = rightColor = c0;
    		double det = p1.y - p0.y;
    		leftSlope = (float)((p1.x - p0.x) / det);
    		for (int i=0; i < nc; i++)
    			leftColorStep[i] = (float)((c1[i] - c0[i]) / det);
    		double detRight = p2.y - p0.y;
    		rightSlope = (float)((p2.x - p0.x) / detRight);
    		for (int i=0; i < nc; i++)
    			rightColorStep[i] = (float)((c2[i] - c0[i]) / detRight);
    		if (p1.y < p2.y) { // then we need to create a potential lower one

// Create color for the point on the right edge at the same height as p1			
    			float[] newc = new float[c0.length];
        		for (int i=0; i < c0.length && i < nc; i++)
        			newc[i] = (float)(c0[i] + rightColorStep[i] * det);
    			this.next = new ShadeEdge(new Point2D.Double(rightX + rightSlope*det, p1.y), p1, p2, newc, c1, c2, paramU, paramV, next);
    			// Only swapped when a lower edge exists; a triangle with p1 and p2 at the same
    			// height keeps its slopes as computed.
    			if (leftSlope > rightSlope) {  // switch so that left is always less than right
    				double dtmp = leftSlope; leftSlope = rightSlope; rightSlope = dtmp;
    				float[] ctmp = leftColorStep; leftColorStep = rightColorStep; rightColorStep = ctmp;
    			}
    		}
        	double minX = leftSlope < 0 ? p0.x + leftSlope*det : p0.x;
        	double maxX = rightSlope > 0 ? p0.x + rightSlope*det : p0.x;
    		bounds = new Rectangle2D.Double(minX, p0.y, maxX-minX, p1.y - p0.y);
    		return;    		
    	}
// this is the bottom edge, so all we need to worry about is the side edges		
    	leftX = p0.x; rightX = p1.x;
		leftColor =  c0;
		rightColor = c1;
		double dety = p2.y - p0.y;
		leftSlope = (float)((p2.x - p0.x) / dety);
		for (int i=0; i < nc; i++)
			leftColorStep[i] = (float)((c2[i] - c0[i]) / dety);
		dety = p2.y - p1.y;
		rightSlope = (float)((p2.x - p1.x) / dety);
		for (int i=0; i < nc; i++)
			rightColorStep[i] = (float)((c2[i] - c1[i]) / dety);
		double minX = Math.min(Math.min(p0.x, p1.x), p2.x);
		double maxX = Math.max(p1.x, p2.x);
		bounds = new Rectangle2D.Double(minX, p0.y, maxX - minX, p2.y - p0.y);
	}
	
	/**
	 * Fill a shade defined by a linked list of ShadeEdges, where all the edges with the
	 * same vertical position are together in a linked list.
	 * @param data - data array to be filled
	 * @param clip - clipping rectangle
	 * @param e - edges to be filled
	 * @param cs - colorspace for coloring map
	 * @param fe - function evaluator for color map transformation
	 * @throws PDFException
	 */
	public static void fillShade(int[] data, Rectangle clip, Enumeration<ShadeEdge> e, ColorConverter cs, FunctionEvaluator fe)
			throws PDFException
	{
		int xMax = clip.x + clip.width;
		int yMax = clip.y + clip.height;
		
		int nc = cs.getNumComponents();
				
		// With a function each vertex carries one parameter value, interpolated then mapped to nc
		// components; otherwise all nc components are interpolated directly.
		int csize = fe != null ? 1 : nc;
		float[] leftColor = new float[csize], rightColor = new float[csize];
		float[] colorStep = new float[csize];
		float[] colors = new float[csize], tmpColors = colors;
		if (fe != null) tmpColors = new float[nc];

		// Stops early if the thread is interrupted; the interrupted flag is cleared by this check.
		while (!Thread.interrupted() && e.hasMoreElements()) {
			ShadeEdge pe = e.nextElement();
			double xMin = pe.bounds.x;
			double yMin = pe.bounds.y;
			double xMaxEdge = pe.bounds.x + pe.bounds.width;
			double yMaxEdge = pe.bounds.y + pe.bounds.height;
			// Edge box clipped to clip; edges fully outside are skipped.
			int x0 = Math.max((int)Math.floor(xMin), clip.x);
			int y0 = Math.max((int)Math.floor(yMin), clip.y);
			int x1 = Math.min((int)Math.ceil(xMaxEdge), xMax);
			int y1 = Math.min((int)Math.ceil(yMaxEdge), yMax);

			if (y1 <= y0 || x1 <= x0) continue;

			float[] leftC = pe.leftColor, rightC = pe.rightColor;
			
			// Starts the scanline at the first clipped row; det is how far that row lies below the
			// edge top, never negative.
			double det = Math.max(0, (double)y0 - yMin);
			int ny = (y0 - clip.y) * clip.width;
			double left = pe.leftX + pe.leftSlope * det;
			double right = pe.rightX + pe.rightSlope * det;
			for (int i=0; i < csize; i++) {
				leftColor[i] = (float)(leftC[i] + det*pe.leftColorStep[i]);
				rightColor[i] = (float)(rightC[i] + det*pe.rightColorStep[i]);
			}	
			for (;y0 < y1; y0++) {
				int xl = Math.max((int)Math.floor(left), clip.x);
				int xr = Math.min((int)Math.ceil(right), xMax);
				int nx = ny + xl - clip.x;
				double wid = right - left;
				// Zero-width span uses the left color to avoid dividing by zero.
				if (wid == 0)
					for (int i = 0; i < csize; i++)
						colors[i] = leftColor[i];
				else {
					det = Math.max(0, (double)xl - left);
					for (int i = 0; i < csize; i++) {
						colorStep[i] = (float)((rightColor[i] - leftColor[i]) / wid);  
						colors[i] = (float)(leftColor[i] + det * colorStep[i]);
					}
				}
				for (;xl < xr; xl++) {
					if (fe != null)
						fe.evaluate(colors, tmpColors);
					// data holds one packed RGB int per pixel here, with no alpha mask written.
					data[nx++] = cs.toRgb(tmpColors);
					if (xl < left) {
						det = (double)xl - left;
						for (int i = 0; i < csize; i++)
							colors[i] = (float)(leftColor[i] + det * colorStep[i]);
					}
					if (xl + 1 < xr)
						for (int i = 0; i < csize; i++)
							colors[i] +=  colorStep[i];
				}
				if (y0 < yMin) {
					det = y0 - yMin;
					left = pe.leftX + det * pe.leftSlope;
					right = pe.rightX + det * pe.rightSlope;
					for (int i=0; i < csize; i++) {
						leftColor[i] = (float)(leftC[i] + det * pe.leftColorStep[i]);
						rightColor[i] = (float)(rightC[i] + det * pe.rightColorStep[i]);
					}
				}
				if (y0+1 < y1) {
					left += pe.leftSlope;
					right += pe.rightSlope;
					for (int i=0; i < csize; i++) {
						leftColor[i] += pe.leftColorStep[i];
						rightColor[i] += pe.rightColorStep[i];
					}
					ny += clip.width;
				}
				}
		}
	}
	
	/**
	 * Fill a shade defined by a linked list of ShadeEdges, where all the edges with the
	 * same vertical position are together in a linked list.
	 * Also fills a corresponding alpha mask
	 * @param data - data array to be filled
	 * @param alphas - byte array for alpha mask
	 * @param nc - number of color components per pixel
	 * @param clip - clipping rectangle
	 * @param e - edges to be filled
	 * @param fe - function evaluator for color map transformation
	 * @throws PDFException
	 */
	public static void fillShadeWithAlpha(int[] data, byte[] alphas, int nc, Rectangle clip, Enumeration<ShadeEdge> e, FunctionEvaluator fe)
			throws PDFException
	{
		int xMax = clip.x + clip.width;
		int yMax = clip.y + clip.height;
		
		// Same scan as fillShade, but writes nc raw components scaled to 0..255 per pixel and
		// marks each painted pixel opaque in alphas.
		int csize = fe != null ? 1 : nc;
		float[] leftColor = new float[csize], rightColor = new float[csize];
		float[] colorStep = new float[csize];
		float[] colors = new float[csize], tmpColors = colors;
		if (fe != null) tmpColors = new float[nc];

		while (e.hasMoreElements()) {
			ShadeEdge pe = e.nextElement();
			double xMin = pe.bounds.x;
			double yMin = pe.bounds.y;
			double xMaxEdge = pe.bounds.x + pe.bounds.width;
			double yMaxEdge = pe.bounds.y + pe.bounds.height;
			int x0 = Math.max((int)Math.floor(xMin), clip.x);
			int y0 = Math.max((int)Math.floor(yMin), clip.y);
			int x1 = Math.min((int)Math.ceil(xMaxEdge), xMax);
			int y1 = Math.min((int)Math.ceil(yMaxEdge), yMax);

			if (y1 <= y0 || x1 <= x0) continue;

			float[] leftC = pe.leftColor, rightC = pe.rightColor;
			
			double det = Math.max(0, (double)y0 - yMin);
			int ny = (y0 - clip.y) * clip.width;
			double left = pe.leftX + pe.leftSlope * det;
			double right = pe.rightX + pe.rightSlope * det;
			for (int i=0; i < csize; i++) {
				leftColor[i] = (float)(leftC[i] + det*pe.leftColorStep[i]);
				rightColor[i] = (float)(rightC[i] + det*pe.rightColorStep[i]);
			}	
			for (;y0 < y1; y0++) {
				int xl = Math.max((int)Math.floor(left), clip.x);
				int xr = Math.min((int)Math.ceil(right), xMax);
				int nx = ny + xl - clip.x;
				int na = nx;
				// na indexes alphas per pixel; nx becomes an index into data with nc entries per
				// pixel.
				nx *= nc;
				double wid = right - left;
				if (wid == 0)
					for (int i = 0; i < csize; i++)
						colors[i] = leftColor[i];
				else {
					det = Math.max(0, (double)xl - left);
					for (int i = 0; i < csize; i++) {
						colorStep[i] = (float)((rightColor[i] - leftColor[i]) / wid);  
						colors[i] = (float)(leftColor[i] + det * colorStep[i]);
					}
				}
				for (;xl < xr; xl++) {
					if (fe != null)
						fe.evaluate(colors, tmpColors);
					for (int i=0; i < nc; i++)
						data[nx++] = (int)(tmpColors[i] * 255);
					alphas[na++] = (byte)0xFF;
					if (xl < left) {
						det = (double)xl - left;
						for (int i = 0; i < csize; i++)
							colors[i] = (float)(leftColor[i] + det * colorStep[i]);
					}
					if (xl + 1 < xr)
						for (int i = 0; i < csize; i++)
							colors[i] +=  colorStep[i];
				}
				if (y0 < yMin) {
					det = y0 - yMin;
					left = pe.leftX + det * pe.leftSlope;
					right = pe.rightX + det * pe.rightSlope;
					for (int i=0; i < csize; i++) {
						leftColor[i] = (float)(leftC[i] + det * pe.leftColorStep[i]);
						rightColor[i] = (float)(rightC[i] + det * pe.rightColorStep[i]);
					}
				}
				if (y0+1 < y1) {
					left += pe.leftSlope;
					right += pe.rightSlope;
					for (int i=0; i < csize; i++) {
						leftColor[i] += pe.leftColorStep[i];
						rightColor[i] += pe.rightColorStep[i];
					}
					ny += clip.width;
				}
				}
		}
	}

	/**
	 * Comparison method to use for sorting on V and U parameters
	 * @return
	 * -1 if this has a lower V value, +1 if it has a higher one.
	 * If V is the same, the U values are compared the same way, and 0 is returned if both are equal
	 */
	@Override
	public int compareTo(ShadeEdge o)
	{
		if (paramV < o.paramV)
			return -1;
		else if (paramV > o.paramV)
			return 1;
		else if (paramU < o.paramU)
			return -1;
		else if (paramU > o.paramU)
			return 1;
		return 0;
	}
	
	/**
	 * Sort a linked list of ShadeEdges, and return the new head of the list
	 * @param list - linked list to be sorted
	 * @return the new head of the list
	 */
	public static ShadeEdge sortEdgeList(ShadeEdge list)
	{
		int i = 0;
		
		for (ShadeEdge pe = list; pe != null; i++)
			pe = pe.next;
		
		if (i <= 1)
			return list;		

		ShadeEdge[] cmp = new ShadeEdge[i]; 
		ShadeEdge pe = list;	
		for (i=0; i < cmp.length; i++){
			cmp[i] = pe;
			pe = pe.next;
		}
		
		java.util.Arrays.sort(cmp);
		
		for (i=0; i < cmp.length-1; i++)
			cmp[i].next = cmp[i+1];
		
		cmp[cmp.length - 1].next = null;
		list = cmp[0];
		
		return list;
	}
	
	@Override
	public String toString() {
		return "ShadeEdge: bbox [" + (int)bounds.getMinX() + ", " + (int)bounds.getMinY() +
		", " + (int)bounds.getMaxX() + ", " + (int)bounds.getMaxY() + "]" +
		" V = " + paramV + " U = " + paramU;
	}
}
