/*
 * Paints a chevron pointing upward, with rounded corners, as a single filled outline. The icon is
 * sized through IconLoader.adjustIconSize. Paint saves the incoming transform, scales by 0.1,
 * fills the path and restores the transform, so the caller's Graphics2D leaves unchanged.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.pdf.io.IconLoader;

public class ChevronIcon3 extends SizedIcon2 {

	/**
	 * Defaults to false and is set only by the two-argument constructor; paint reads it when
	 * picking the fill paint.
	 */
	private boolean filled = false;
	
	public ChevronIcon3( int inSize) {
		size = IconLoader.adjustIconSize(inSize);
	}
	
	public ChevronIcon3( int inSize, boolean inFilled) {
		size = IconLoader.adjustIconSize(inSize);
		filled = inFilled;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean inEnabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// The pushed transform is popped at the end, so the 0.1 scale below applies only to this
		// icon's drawing.
		stack.push(g2d.getTransform());
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath path = new GeneralPath();
		// Coordinates are in tenths: the inner notch at (5120, 5120) lands at (512, 512) after
		// scaling, and each curveTo rounds one corner of the outline.
		path.moveTo(1273, 6251);
		path.lineTo(4894, 2631);
		path.curveTo(5018, 2506, 5222, 2506, 5346, 2631);
		path.lineTo(8967, 6251);
		path.curveTo(9091, 6376, 9091,  6579, 8967, 6704);
		path.lineTo(8062, 7609);
		path.curveTo(7937, 7734, 7734, 7734, 7609, 7609);
		path.lineTo(5120, 5120);
		path.lineTo(2631, 7609);
		path.curveTo(2506, 7734, 2303, 7734, 2178, 7609);
		path.lineTo(1273, 6704);
		path.curveTo(1149, 6579, 1149, 6376, 1273, 6251);
		path.closePath();

		// The filled variant paints with color when enabled; both variants use
		// disabledColor when disabled.
		g2d.setPaint(inEnabled ? (filled ? color : color) : disabledColor);
		g2d.fill(path);

		// Restores the transform saved before the scale, undoing it for whatever the caller paints
		// next.
		g2d.setTransform(stack.pop());
	}
	
	
	
}
