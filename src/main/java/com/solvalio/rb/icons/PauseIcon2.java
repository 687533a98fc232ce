/*
 * Paints a pause symbol as two rounded bars in path coordinates scaled by one tenth, saving the
 * caller's transform on a stack first and restoring it at the end. Both bars take color on hover
 * and disabledColor otherwise.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PauseIcon2 extends BaseIcon {

	public PauseIcon2(int size) {
		super.size = size;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solvalio.rb.icons.BaseIcon#paint(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paint(Graphics2D g, boolean hover) {
		LinkedList<AffineTransform> ll = new LinkedList<AffineTransform>();
		ll.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0f, 0f, 0.1f, 0, 0));

		// rightBar
		GeneralPath shape = new GeneralPath();
		// Each bar is 2560 wide and runs from y 1280 to 8960 with 640-unit rounded corners; after
		// scaling the right bar covers x 576–832 and the left 192–448, leaving a 128-unit gap.
		shape.moveTo(6400.000, 1280.000);
		shape.lineTo(7680.000, 1280.000);
		shape.curveTo(8033.000, 1280.000, 8320.000, 1568.000, 8320.000, 1920.000);
		shape.lineTo(8320.000, 8320.000);
		shape.curveTo(8320.000, 8672.000, 8032.000, 8960.000, 7680.000, 8960.000);
		shape.lineTo(6400.000, 8960.000);
		shape.curveTo(6048.000, 8960.000, 5760.000, 8672.000, 5760.000, 8320.000);
		shape.lineTo(5760.000, 1920.000);
		shape.curveTo(5760.000, 1567.000, 6047.000, 1280.000, 6400.000, 1280.000);
		shape.closePath();

		g.setPaint(hover ? color : disabledColor);
		g.fill(shape);

		// leftBar
		shape = new GeneralPath();
		shape.moveTo(2560.000, 1280.000);
		shape.lineTo(3840.000, 1280.000);
		shape.curveTo(4193.000, 1280.000, 4480.000, 1568.000, 4480.000, 1920.000);
		shape.lineTo(4480.000, 8320.000);
		shape.curveTo(4480.000, 8672.000, 4192.000, 8960.000, 3840.000, 8960.000);
		shape.lineTo(2560.000, 8960.000);
		shape.curveTo(2208.000, 8960.000, 1920.000, 8673.000, 1920.000, 8320.000);
		shape.lineTo(1920.000, 1920.000);
		shape.curveTo(1920.000, 1567.000, 2207.000, 1280.000, 2560.000, 1280.000);
		shape.closePath();

		// No setPaint here: the left bar reuses the paint chosen for the right bar.
		g.fill(shape);

		g.setTransform(ll.pop());
	}

}
