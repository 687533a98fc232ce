/*
 * Paints a rounded sheet with a tab on top, a round opening in its middle where a separate ring
 * sits, a smaller hole near the top-right corner and a small bar just above that hole. The ring is
 * filled first, then the bar, then the sheet, and the sheet's openings keep it from covering the
 * ring. Every coordinate is a raw value scaled by 0.1 through a transform saved on a local stack
 * and restored at the end. When enabled is false each part uses the inherited disabledColor.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class RingBadgeIcon extends BaseIcon {
	public RingBadgeIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();

		transforms.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));
		{
			// A disc of radius 1920 around (5120, 5760), spanning x 3200 to 7040 and y 3840 to
			// 7680.
			GeneralPath pathRing = new GeneralPath();
			pathRing.moveTo(5120, 3840);
			pathRing.curveTo(6180, 3840, 7040, 4700, 7040, 5760); // outer
																	// radius
			pathRing.curveTo(7040, 6820, 6180, 7680, 5120, 7680);
			pathRing.curveTo(4060, 7680, 3200, 6820, 3200, 5760);
			pathRing.curveTo(3200, 4700, 4060, 3840, 5120, 3840);
			pathRing.closePath();

			// A curved band in the upper-left quarter between radius 1600 (x 3520) and radius 960
			// (y 4800), with rounded ends; it is traced against the disc's direction, so the
			// non-zero rule cuts it out.
			pathRing.moveTo(5120, 4160); // inner radius
			pathRing.curveTo(4236, 4160, 3520, 4876, 3520, 5760);
			pathRing.curveTo(3520, 5797, 3521, 5834, 3524, 5870);
			pathRing.curveTo(3531, 5972, 3580, 6057, 3665, 6114);
			pathRing.curveTo(3750, 6171, 3847, 6184, 3944, 6152);
			pathRing.lineTo(3944, 6152);
			pathRing.curveTo(4084, 6105, 4172, 5974, 4162, 5826);
			pathRing.curveTo(4161, 5805, 4160, 5782, 4160, 5760);
			pathRing.curveTo(4160, 5230, 4590, 4800, 5120, 4800);
			pathRing.curveTo(5142, 4800, 5165, 4801, 5186, 4802);
			pathRing.curveTo(5334, 4812, 5465, 4724, 5512, 4584);
			pathRing.lineTo(5512, 4584);
			pathRing.curveTo(5544, 4487, 5531, 4390, 5474, 4305);
			pathRing.curveTo(5417, 4220, 5332, 4171, 5230, 4164);
			pathRing.curveTo(5194, 4161, 5157, 4160, 5120, 4160);
			pathRing.closePath();

			g.setPaint(enabled ? color : disabledColor);
			g.fill(pathRing);
		}
		{
			// A bar spanning x 7683 to 8957 and y 2240 to 2570, rounded on top, overlapping the
			// sheet's top edge at 2560 right above the hole at x 7680 to 8960.
			GeneralPath pathClip = new GeneralPath();
			pathClip.moveTo(8957, 2570);
			pathClip.lineTo(7683, 2570);
			pathClip.lineTo(7683, 2560);
			pathClip.curveTo(7685, 2384, 7827, 2240, 8003, 2240);
			pathClip.lineTo(8637, 2240);
			pathClip.curveTo(8813, 2240, 8955, 2384, 8957, 2560);
			pathClip.lineTo(8957, 2570);
			pathClip.closePath();

			// When enabled, this fixed RGB colour is used in monochrome mode as well, since
			// isMonochrome() is not checked here.
			g.setPaint(enabled ? new Color(3355443) : disabledColor);
			g.fill(pathClip);
		}

		{
			// Filled last, so it would cover the ring if the ring area were not cut out below.
			GeneralPath pathFile = new GeneralPath();
			pathFile.moveTo(9600, 3200); // major rectangle
			pathFile.curveTo(9600, 4928, 9600, 6656, 9600, 8384);
			pathFile.curveTo(9600, 8701, 9312, 8960, 8960, 8960);
			pathFile.lineTo(1280, 8960);
			pathFile.curveTo(928, 8960, 640, 8701, 640, 8384);
			pathFile.curveTo(640, 6656, 640, 4928, 640, 3200);
			pathFile.curveTo(640, 2847, 927, 2560, 1280, 2560);
			pathFile.lineTo(2560, 2560);

			pathFile.curveTo(2913, 2560, 3200, 2273, 3200, 1920); // tab
			pathFile.lineTo(3200, 1912);
			pathFile.curveTo(3200, 1559, 3487, 1272, 3840, 1272);
			pathFile.lineTo(6400, 1272);
			pathFile.curveTo(6753, 1272, 7040, 1559, 7040, 1912);
			pathFile.lineTo(7040, 1920);
			pathFile.curveTo(7040, 2273, 7327, 2560, 7680, 2560);

			pathFile.lineTo(7680, 2560); // top border
			pathFile.lineTo(8960, 2560);
			pathFile.curveTo(9313, 2560, 9600, 2847, 9600, 3200);
			pathFile.closePath();

			// This and the next two subpaths are traced against the outline's direction, so the
			// non-zero rule makes each a hole.
			pathFile.moveTo(3840, 1912); // hole punch rectangle
			pathFile.lineTo(3840, 2552);
			pathFile.lineTo(6400, 2552);
			pathFile.lineTo(6400, 1912);
			pathFile.lineTo(3840, 1912);
			pathFile.closePath();

			// A hole of radius 640 around (8320, 3840), directly under the bar.
			pathFile.moveTo(8320, 3200); // hole punch
			pathFile.curveTo(7967, 3200, 7680, 3487, 7680, 3840);
			pathFile.curveTo(7680, 4193, 7967, 4480, 8320, 4480);
			pathFile.curveTo(8673, 4480, 8960, 4193, 8960, 3840);
			pathFile.curveTo(8960, 3487, 8673, 3200, 8320, 3200);
			pathFile.closePath();

			// Radius 2560 around the ring's centre (5120, 5760), 640 more than the ring's 1920,
			// leaving a 640-unit gap (64 after scaling) between ring and sheet.
			pathFile.moveTo(5120, 3200); // ring
			pathFile.curveTo(3706, 3200, 2560, 4346, 2560, 5760);
			pathFile.curveTo(2560, 7174, 3706, 8320, 5120, 8320);
			pathFile.curveTo(6534, 8320, 7680, 7174, 7680, 5760);
			pathFile.curveTo(7680, 4346, 6534, 3200, 5120, 3200);
			pathFile.closePath();

			g.setPaint(enabled ? grayColor : disabledColor);
			g.fill(pathFile);

		}
		// Restores the caller's transform saved at the start.
		g.setTransform(transforms.pop());
	}
}
