/*
 * Narrows the clipping region by a shape. The constructor swaps a shape that traces an
 * axis-aligned rectangle for a Rectangle2D. apply passes the shape to the processor, and writeTo
 * hands it to the writer. applyTo moves it through the graphics state's transform before
 * intersecting it with the current clip.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

public class ClipPathOperator implements GraphicsStateOperator {

	protected Shape shape;

	public ClipPathOperator(Shape shape) {
		// toRectangle returns null for anything that is not four straight axis-aligned edges, and
		// the given shape is then kept unchanged.
		this.shape = toRectangle(shape);
		if (this.shape == null) {
			this.shape = shape;
		}
	}

	public ClipPathOperator(Rectangle2D b) {
		shape = b;
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape clip) {
		this.shape = clip;
	}

	@Override
	public void apply(ContentProcessor processor) {
		processor.clip(shape);
	}

	@Override
	public void writeTo(ContentStreamWriter writer) {
		writer.clipShape(shape);
	}

	/**
	 * determine if the shape specified is a rectangle. If so, returned as a rectangle 2D object
	 */
	public static Rectangle2D toRectangle(Shape shape) {
		// Accepts one move, three line segments and a close, with each edge horizontal or
		// vertical. For moveTo(0,0), lineTo(10,0), lineTo(10,5), lineTo(0,5), close, the result is
		// x 0, y 0, width 10, height 5.
		float[] c = new float[6];
		int num = 0;
		
		float cx = 0;
		float cy = 0;
		float ox = 0;
		float oy = 0;
		
		float minX = 0, minY = 0, maxX = 0, maxY = 0;
		PathIterator path = shape.getPathIterator(null);
		while (!path.isDone()) {
			int command = path.currentSegment(c);
			if (command == PathIterator.SEG_MOVETO) {
				if (num != 0) {
					return null;
				}
				
				minX = maxX = ox = cx = c[0];
				minY = maxY = oy = cy = c[1];
			} else if (command == PathIterator.SEG_LINETO) {
				if (num >= 4) {
					return null;
				}
				
				// Make sure lines are valid.  We should have two horizontal 
				// lines and two vertical lines.
				if (cx != c[0] && cy != c[1]) {
					return null;
				}
				
				cx = c[0];
				cy = c[1];
				num++;
				
				maxX = Math.max(maxX, cx);
				maxY = Math.max(maxY, cy);
				minX = Math.min(minX, cx);
				minY = Math.min(minY, cy);
			} else if (command == PathIterator.SEG_QUADTO || command == PathIterator.SEG_CUBICTO) {
				return null;
			} else if (command == PathIterator.SEG_CLOSE) {
				// The close must be the fourth edge and must return from the last point to the
				// move point along one axis.
				if (num != 3) {
					return null;
				}
								
				if (cx != ox && cy != oy) {
					return null;
				}
					
				num++;
			}
			
			path.next();
		}
		
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		GeneralPath clipPath = new GeneralPath(shape);
		// The shape is in user space, so it is moved into the graphics state's space before the
		// intersection.
		clipPath.transform(graphicsState.transform);
		graphicsState.clip = StringUtil.intersect(clipPath, graphicsState.clip);
	}

	@Override
	public ContentOperator copy() {
		return new ClipPathOperator(shape);
	}

	@Override
	public String getName() {
		// A Rectangle2D always uses W, a GeneralPath picks W or W* from its winding rule, and any
		// other shape type gives null.
		if (shape instanceof GeneralPath) {
			if (((GeneralPath) shape).getWindingRule() == GeneralPath.WIND_NON_ZERO) return "W"; //$NON-NLS-1$
			else return "W*"; //$NON-NLS-1$
		} else if (shape instanceof Rectangle2D) {
			return "W"; //$NON-NLS-1$
		}
		return null;
	}
}
