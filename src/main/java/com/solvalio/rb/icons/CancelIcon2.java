/*
 * Draws a filled disc with an X-shaped hole through it, in coordinates scaled down to a tenth, and
 * then restores the caller's transform. The paint override builds one path with two contours and
 * fills it once, with a color chosen from the enabled flag and the theme.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CancelIcon2 extends BaseIcon {

	public CancelIcon2(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2.getTransform());

		g2.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath cross = new GeneralPath();
		cross.moveTo(5120, 640);
		cross.curveTo(7594, 640, 9600, 2646, 9600, 5120);
		cross.curveTo(9600, 7594, 7594, 9600, 5120, 9600);
		cross.curveTo(2646, 9600, 640, 7594, 640, 5120);
		cross.curveTo(640, 2646, 2646, 640, 5120, 640);
		cross.closePath();
		// The cross contour runs the opposite way to the circle. Under GeneralPath's default
		// non-zero winding rule, a point inside the cross gets +1 from the circle and -1 from the
		// cross, totals 0 and stays unpainted, so the X shows as a hole.
		cross.moveTo(6949, 2789);
		cross.curveTo(6823, 2663, 6618, 2664, 6494, 2792);
		cross.lineTo(5072, 4250);
		cross.lineTo(3651, 2792);
		cross.curveTo(3526, 2664, 3322, 2663, 3196, 2789);
		cross.lineTo(2688, 3297);
		cross.curveTo(2564, 3420, 2563, 3621, 2685, 3746);
		cross.lineTo(4124, 5223);
		cross.lineTo(2685, 6699);
		cross.curveTo(2563, 6824, 2564, 7025, 2688, 7149);
		cross.lineTo(3196, 7656);
		cross.curveTo(3322, 7782, 3526, 7781, 3651, 7653);
		cross.lineTo(5072, 6195);
		cross.lineTo(6494, 7653);
		cross.curveTo(6618, 7781, 6823, 7782, 6949, 7656);
		cross.lineTo(7457, 7149);
		cross.curveTo(7580, 7025, 7582, 6824, 7459, 6699);
		cross.lineTo(6020, 5223);
		cross.lineTo(7459, 3746);
		cross.curveTo(7582, 3621, 7580, 3420, 7457, 3297);
		cross.lineTo(6949, 2789);
		cross.closePath();
		// When enabled, the fill is color in the dark theme and a fixed packed-RGB color
		// otherwise; when disabled it is defaultColor in either theme.
		g2.setPaint(enabled ? (isDarkTheme() ? color : new Color(14181188)) : defaultColor);
		g2.fill(cross);

		g2.setTransform(stack.pop());
	}

}
