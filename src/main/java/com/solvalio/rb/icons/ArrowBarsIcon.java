/*
 * Paints a left-pointing arrow whose shaft runs between two vertical bars, using path coordinates
 * scaled by one tenth on top of the Graphics2D's incoming transform. The incoming transform is
 * pushed onto a small stack before scaling and popped at the end, so the caller gets back its
 * original transform.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArrowBarsIcon extends BaseIcon {
	public ArrowBarsIcon(int size) {
		super.size = size;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.icons.BaseIcon#paint(java.awt.Graphics2D, boolean)
	 */
	@Override
	public void paint(Graphics2D g, boolean hover) {
		// Stack of saved transforms; here it holds only the caller's transform between the push
		// and the final pop.
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());
		// Scale by 0.1 relative to the current transform: a path x of 9478.5 lands at 947.85 in
		// the caller's space.
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));
				
		
				// The shaft is 1280 units thick (y 4601.5 to 5881.5), and the curve through
				// (730.5, 5146.5) rounds the head's tip.
				GeneralPath shape = new GeneralPath();//arrow
				shape.moveTo(9478.500, 4601.500);
				shape.lineTo(2758.500, 4601.500);
				shape.lineTo(3445.500, 3914.500);
				shape.curveTo(3491.500, 3867.500, 3505.500, 3801.500, 3479.500, 3740.500);
				shape.curveTo(3454.500, 3679.500, 3397.500, 3640.500, 3332.500, 3641.500);
				shape.lineTo(2493.500, 3648.500);
				shape.curveTo(2317.500, 3649.500, 2165.500, 3711.500, 2040.500, 3835.500);
				shape.lineTo(854.500, 5022.500);
				shape.curveTo(730.500, 5146.500, 730.500, 5350.500, 854.500, 5474.500);
				shape.lineTo(2040.500, 6660.500);
				shape.curveTo(2165.500, 6785.500, 2317.500, 6849.500, 2493.500, 6848.500);
				shape.lineTo(3332.500, 6841.500);
				shape.curveTo(3398.500, 6840.500, 3454.500, 6803.500, 3479.500, 6742.500);
				shape.curveTo(3505.500, 6681.500, 3491.500, 6615.500, 3445.500, 6568.500);
				shape.lineTo(2758.500, 5881.500);
				// Control points on one horizontal line make this curve a straight edge along the
				// shaft's lower side.
				shape.curveTo(4998.500, 5881.500, 7238.500, 5881.500, 9478.500, 5881.500);
				shape.lineTo(9478.500, 4601.500);
				shape.closePath();
				
				// Unlike the other icons here, colours ignore hover: the arrow is always
				// color and the bars always highlightColor.
				g.setPaint(color);
				g.fill(shape);
				
				// Both bars span x 4998.5 to 6278.5 and stop 320 units short of the shaft on each
				// side, so they never overlap the arrow and the order of the two fills doesn't
				// change the picture.
				shape = new GeneralPath();//bars
				shape.moveTo(4998.500, 1401.500);
				shape.lineTo(4998.500, 4281.500);
				shape.lineTo(6278.500, 4281.500);
				shape.lineTo(6278.500, 1401.500);
				shape.lineTo(4998.500, 1401.500);
				shape.closePath();
				
				shape.moveTo(4998.500, 6201.500);
				shape.lineTo(4998.500, 9081.500);
				shape.lineTo(6278.500, 9081.500);
				shape.lineTo(6278.500, 6201.500);
				shape.lineTo(4998.500, 6201.500);
				shape.closePath();
				
				g.setPaint(highlightColor);
				g.fill(shape);
				

		g.setTransform(ll.pop());
	}

}
