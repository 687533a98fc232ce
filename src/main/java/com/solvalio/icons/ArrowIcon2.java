/*
 * Fills one closed outline, built from straight lines and cubic curves, in color when enabled and
 * in disabledColor otherwise. paint saves the incoming transform, scales by 0.1 so the path's
 * coordinates (about 1,280 to 8,800) shrink tenfold, fills, then puts the saved transform back, so
 * g2d leaves with the transform it came in with.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArrowIcon2 extends BaseIcon {

	public ArrowIcon2(int size) {
		this.size = size;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		// The LinkedList works as a stack: push and pop both act on its head, so the last
		// transform saved is the first restored.
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		// g2d.transform concatenates, so this scale acts on path points before the caller's
		// transform: the start point (6532, 1463) lands at (653.2, 146.3) in the caller's space.
		g2d.transform(new AffineTransform(0.10000000f, 0.00000000f, 0.00000000f, 0.10000000f, 0.00000000f, 0.00000000f));
		
		GeneralPath fillPath = new GeneralPath();
		fillPath.moveTo(6532.00000000, 1463.00000000);
		fillPath.lineTo(8679.00000000, 3609.00000000);
		fillPath.curveTo(8803.00000000, 3734.00000000, 8803.00000000, 3937.00000000, 8679.00000000, 4062.00000000);
		fillPath.lineTo(6532.00000000, 6208.00000000);
		fillPath.curveTo(6408.00000000, 6333.00000000, 6256.00000000, 6396.00000000, 6080.00000000, 6396.00000000);
		fillPath.lineTo(4921.00000000, 6396.00000000);
		fillPath.curveTo(4779.00000000, 6396.00000000, 4707.00000000, 6223.00000000, 4808.00000000, 6122.00000000);
		fillPath.lineTo(6455.00000000, 4476.00000000);
		fillPath.lineTo(3200.00000000, 4476.00000000);
		fillPath.curveTo(2848.00000000, 4476.00000000, 2560.00000000, 4764.00000000, 2560.00000000, 5115.00000000);
		fillPath.lineTo(2560.00000000, 6398.00000000);
		fillPath.curveTo(2560.00000000, 6749.00000000, 2848.00000000, 7038.00000000, 3200.00000000, 7038.00000000);
		fillPath.lineTo(4160.00000000, 7040.00000000);
		fillPath.curveTo(4336.00000000, 7040.00000000, 4480.00000000, 7184.00000000, 4480.00000000, 7360.00000000);
		fillPath.lineTo(4480.00000000, 7996.00000000);
		fillPath.curveTo(4480.00000000, 8172.00000000, 4336.00000000, 8315.00000000, 4160.00000000, 8315.00000000);
		fillPath.lineTo(3200.00000000, 8318.00000000);
		fillPath.curveTo(2141.00000000, 8318.00000000, 1280.00000000, 7456.00000000, 1280.00000000, 6398.00000000);
		fillPath.lineTo(1280.00000000, 5115.00000000);
		fillPath.curveTo(1280.00000000, 4057.00000000, 2142.00000000, 3195.00000000, 3200.00000000, 3195.00000000);
		fillPath.curveTo(4285.00000000, 3195.00000000, 5370.00000000, 3196.00000000, 6455.00000000, 3196.00000000);
		fillPath.lineTo(4808.00000000, 1549.00000000);
		fillPath.curveTo(4707.00000000, 1448.00000000, 4779.00000000, 1276.00000000, 4921.00000000, 1276.00000000);
		fillPath.lineTo(6080.00000000, 1276.00000000);
		fillPath.curveTo(6256.00000000, 1276.00000000, 6408.00000000, 1338.00000000, 6532.00000000, 1463.00000000);
		fillPath.closePath();

		g2d.setPaint(enabled ? color : disabledColor);
		g2d.fill(fillPath);
		
		// Restoring the saved transform has to stay the last step; without it the 0.1 scale would
		// remain on g2d and shrink whatever is drawn next.
		g2d.setTransform(stack.pop());
	}

}
