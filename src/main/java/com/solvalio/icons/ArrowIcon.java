/*
 * Draws one filled arrow with a rounded, left-pointing head. Its shaft runs right, bends down
 * through rounded corners and comes back left to a rounded end at x 5760. The arrow uses the
 * shared 10240-unit grid and is filled with the normal colour, or the disabled colour when
 * disabled.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ArrowIcon extends BaseIcon {

	public ArrowIcon(int size){
		super();
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> origTx = new LinkedList<AffineTransform>();
		origTx.push(g2.getTransform());
		// Scales the grid by 0.1 into the 1024 units the caller's transform expects; the transform
		// saved above is restored at the end.
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));
		
		GeneralPath gp = new GeneralPath();
		gp.moveTo(3707, 1465);
		gp.lineTo(1561, 3612);
		gp.curveTo(1436, 3736, 1436, 3939, 1561, 4064);
		gp.lineTo(3707, 6210);
		gp.curveTo(3832, 6335, 3984, 6398, 4160, 6398);
		gp.lineTo(5319, 6398);
		gp.curveTo(5461, 6398, 5533, 6226, 5432, 6125);
		gp.lineTo(3785, 4478);
		gp.lineTo(7040, 4478);
		gp.curveTo(7391, 4478, 7680, 4766, 7680, 5118);
		gp.lineTo(7680, 6400);
		gp.curveTo(7680, 6752, 7392, 7040, 7040, 7040);
		gp.lineTo(6080, 7042);
		gp.curveTo(5904, 7043, 5760, 7186, 5760, 7362);
		gp.lineTo(5760, 7998);
		gp.curveTo(5760, 8174, 5904, 8317, 6080, 8318);
		gp.lineTo(7040, 8320);
		gp.curveTo(8098, 8320, 8960, 7458, 8960, 6400);
		gp.lineTo(8960, 5118);
		gp.curveTo(8960, 4059, 8098, 3198, 7040, 3198);
		// All four points lie on y 3198, so this cubic is just the straight top edge of the shaft
		// back to the arrowhead.
		gp.curveTo(5955, 3198, 4870, 3198, 3785, 3198);
		gp.lineTo(5432, 1551);
		gp.curveTo(5533, 1450, 5461, 1278, 5318, 1278);
		gp.lineTo(4160, 1278);
		gp.curveTo(3984, 1278, 3832, 1341, 3707, 1465);
		gp.closePath();
		
		g2.setPaint(enabled ? color : disabledColor);
		g2.fill(gp);
		
		g2.setTransform(origTx.pop());
	}
}
