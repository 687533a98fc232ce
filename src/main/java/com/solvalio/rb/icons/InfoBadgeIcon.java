/*
 * Paints a ring with a hub and two arms inside it, placed at upper left, beside shapes that keep a
 * fixed gap around the ring, all under a 0.1 scale so raw values from 640 to 9600 become 64 to
 * 960. Three GeneralPaths are filled in order, so later ones cover earlier ones where they
 * overlap. The first uses a fixed RGB colour unless isMonochrome() is true, while the others
 * always use the inherited color and grayColor. The caller's transform is pushed onto a local
 * stack and popped at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class InfoBadgeIcon extends BaseIcon {
	public InfoBadgeIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		transforms.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));
		{
			// Three closed subpaths filled together as one shape in one colour.
			GeneralPath pathInfoCircle = new GeneralPath();
			pathInfoCircle.moveTo(3840, 7360);
			pathInfoCircle.lineTo(3200, 7360);
			pathInfoCircle.lineTo(3200, 6704);
			// These curves bow the top edge along an arc 3200 units from the ring's centre (3520,
			// 3520); (3200, 6704) lies 3200.04 away, leaving 320 units of space outside the ring's
			// 2880 outer radius.
			pathInfoCircle.curveTo(3305, 6715, 3412, 6720, 3520, 6720);
			pathInfoCircle.curveTo(3628, 6720, 3735, 6715, 3840, 6704);
			pathInfoCircle.lineTo(3840, 7360);
			pathInfoCircle.lineTo(3840, 7360);
			pathInfoCircle.closePath();

			// The left edge of this large subpath, at x 6704 bulging to 6720 near y 3520, follows
			// the same radius-3200 arc, so it also stays clear of the ring.
			pathInfoCircle.moveTo(6704, 3200);
			pathInfoCircle.lineTo(8640, 3200);
			pathInfoCircle.curveTo(9170, 3200, 9600, 3630, 9600, 4160);
			pathInfoCircle.curveTo(9600, 4690, 9170, 5120, 8640, 5120);
			pathInfoCircle.lineTo(8640, 4480);
			pathInfoCircle.curveTo(8817, 4480, 8960, 4337, 8960, 4160);
			pathInfoCircle.curveTo(8960, 3983, 8817, 3840, 8640, 3840);
			pathInfoCircle.curveTo(8463, 3840, 8320, 3983, 8320, 4160);
			pathInfoCircle.lineTo(8320, 4480);
			pathInfoCircle.lineTo(8320, 5065);
			pathInfoCircle.lineTo(8320, 8640);
			pathInfoCircle.curveTo(8320, 9170, 7890, 9600, 7360, 9600);
			pathInfoCircle.lineTo(2880, 9600);
			pathInfoCircle.curveTo(2343, 9600, 1909, 9159, 1920, 8621);
			pathInfoCircle.curveTo(1930, 8099, 2357, 7680, 2879, 7680);
			pathInfoCircle.lineTo(3840, 7680);
			
			pathInfoCircle.lineTo(7040, 7680);
			pathInfoCircle.curveTo(7216, 7680, 7360, 7824, 7360, 8000);
			pathInfoCircle.lineTo(7360, 8086);
			pathInfoCircle.curveTo(7360, 8203, 7302, 8304, 7200, 8363);
			pathInfoCircle.curveTo(7104, 8418, 7040, 8522, 7040, 8640);
			pathInfoCircle.curveTo(7040, 8817, 7183, 8960, 7360, 8960);
			pathInfoCircle.curveTo(7537, 8960, 7680, 8817, 7680, 8640);
			pathInfoCircle.lineTo(7680, 7735);
			pathInfoCircle.lineTo(7680, 4160);
			
			pathInfoCircle.curveTo(7680, 4048, 7699, 3940, 7735, 3840);
			pathInfoCircle.lineTo(6704, 3840);
			pathInfoCircle.curveTo(6715, 3735, 6720, 3628, 6720, 3520);
			pathInfoCircle.curveTo(6720, 3412, 6715, 3305, 6704, 3200);
			pathInfoCircle.closePath();
			
			// A bar from x 2560 to 6455 between y 8320 and 8960, rounded on the left and curving
			// inward on the right.
			pathInfoCircle.moveTo(3840, 8960);
			pathInfoCircle.lineTo(6455, 8960);
			pathInfoCircle.curveTo(6419, 8860, 6400, 8752, 6400, 8640);
			pathInfoCircle.curveTo(6400, 8528, 6419, 8420, 6455, 8320);
			pathInfoCircle.lineTo(3840, 8320);
			pathInfoCircle.lineTo(2880, 8320);
			pathInfoCircle.curveTo(2704, 8320, 2560, 8464, 2560, 8640);
			pathInfoCircle.lineTo(2560, 8640);
			pathInfoCircle.curveTo(2560, 8817, 2703, 8960, 2880, 8960);
			pathInfoCircle.lineTo(3840, 8960);
			pathInfoCircle.closePath();			

			g.setPaint(isMonochrome() ? color : new Color(15583358));
			g.fill(pathInfoCircle);
		}

		{
			GeneralPath pathInfo = new GeneralPath();
			// A radius-640 hub around (3520, 3520) with two arms; the up-left arm's tips lie about
			// 1920 from the centre and the up-right arm's about 1600, both inside the ring's 2240
			// inner radius.
			pathInfo.moveTo(2849, 1721);
			pathInfo.lineTo(3520, 2880);
			pathInfo.curveTo(3636, 2880, 3746, 2911, 3840, 2965);
			pathInfo.lineTo(4717, 2458);
			pathInfo.curveTo(4858, 2618, 4969, 2806, 5038, 3012);
			pathInfo.lineTo(4160, 3520);
			pathInfo.curveTo(4160, 3873, 3873, 4160, 3520, 4160);
			pathInfo.curveTo(3167, 4160, 2880, 3873, 2880, 3520);
			pathInfo.curveTo(2880, 3404, 2911, 3294, 2965, 3200);
			pathInfo.lineTo(2295, 2041);
			pathInfo.curveTo(2459, 1905, 2646, 1796, 2849, 1721);
			pathInfo.closePath();

			// Always the inherited color, in monochrome mode too.
			g.setPaint(color);
			g.fill(pathInfo);
		}

		{
			// Circles of radius 2880 and 2240 around (3520, 3520), traced in opposite directions,
			// so the non-zero rule leaves a ring 640 units wide (64 after scaling).
			GeneralPath pathInfoDot = new GeneralPath();
			pathInfoDot.moveTo(3520, 640);
			pathInfoDot.curveTo(5111, 640, 6400, 1929, 6400, 3520);
			pathInfoDot.curveTo(6400, 5111, 5111, 6400, 3520, 6400);
			pathInfoDot.curveTo(1929, 6400, 640, 5111, 640, 3520);
			pathInfoDot.curveTo(640, 1929, 1929, 640, 3520, 640);
			pathInfoDot.closePath();

			pathInfoDot.moveTo(3520, 1280);
			pathInfoDot.curveTo(2283, 1280, 1280, 2283, 1280, 3520);
			pathInfoDot.curveTo(1280, 4757, 2283, 5760, 3520, 5760);
			pathInfoDot.curveTo(4757, 5760, 5760, 4757, 5760, 3520);
			pathInfoDot.curveTo(5760, 2283, 4757, 1280, 3520, 1280);
			pathInfoDot.closePath();

			g.setPaint(grayColor);
			g.fill(pathInfoDot);
		}

		// Restores the caller's transform, which leaves the stack empty.
		g.setTransform(transforms.pop());
	}
}
