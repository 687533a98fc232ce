/*
 * Draws a flask icon in three layers onto a Graphics2D: a cap shape, the flask outline and a
 * triangle with cut-out marks, each under its own transform. A LinkedList stack holds the caller's
 * transform and the 0.1-scaled canvas, and each temporary transform is undone by popping, so the
 * final pop hands the caller back its original transform. When b is false every layer is filled
 * with disabledColor; otherwise the cap and flask use color, and the triangle uses color or a
 * fixed colour depending on isMonochrome().
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class FlaskIcon extends BaseIcon {

	public FlaskIcon(int iconSize) {
		super();
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g, boolean b) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		
		// Save the original transform
		stack.push(g.getTransform());
		
		// Prepare graphics object to draw
		// m00 - X scaling.
		// m11 - Y scaling.
		// m01 - X shearing
		// m10 - Y shearing
		// m02 - X translation
		// m12 - Y translation
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		stack.push(g.getTransform());
		
		// Scaling by 10 on top of the 0.1 canvas gives a net scale of 1, so the cap path's
		// coordinates are in the caller's own units: its x range 384..704 is drawn at 384..704,
		// while the flask below, at the 0.1 scale, spans only 123.6..576.
		g.transform(new AffineTransform(10, 0, 0, 10, 0, 0));

		GeneralPath cap = new GeneralPath();
		cap.moveTo(448, 184);
		cap.curveTo(438.2, 184, 428.9992, 186.19962, 420.69922, 190.09961);
		cap.curveTo(416.39923, 212.7996, 416.0, 241.3, 416.0, 256.0);
		cap.curveTo(416.0, 355.2, 416.5, 461.1, 384.0, 556.0);
		cap.lineTo(384.0, 888.0);
		cap.curveTo(384.0, 923.3, 412.7, 952.0, 448.0, 952.0);
		cap.lineTo(487.39453, 952.0);
		cap.curveTo(483.66144, 948.7988, 480.4196, 944.8901, 477.81445, 940.3086);
		cap.curveTo(469.82507, 926.49646, 469.82507, 910.652, 477.81445, 896.83984);
		cap.lineTo(704.0, 502.14062);
		cap.lineTo(704.0, 248.0);
		cap.curveTo(704.0, 212.7, 675.3, 184.0, 640.0, 184.0);
		cap.lineTo(604.8008, 184.0);
		cap.curveTo(606.90076, 197.3, 608.0, 210.8, 608.0, 224.0);
		cap.lineTo(608.0, 320.0);
		cap.curveTo(608.0, 355.3, 579.3, 384.0, 544.0, 384.0);
		cap.curveTo(508.7, 384.0, 480.0, 355.3, 480.0, 320.0);
		cap.lineTo(480.0, 224.0);
		cap.curveTo(480.0, 211.6, 478.10077, 196.7, 473.30078, 184.0);
		cap.lineTo(448.0, 184.0);
		cap.closePath();

		g.setPaint(b ? color : disabledColor);
		g.fill(cap);
		// Restores the 0.1-scaled canvas; the flask path is drawn there directly, without pushing.
		g.setTransform(stack.pop());

		GeneralPath flask = new GeneralPath();

		flask.moveTo(5760, 3200);
		flask.curveTo(5760, 3377, 5617, 3520, 5440, 3520);
		flask.curveTo(5263, 3520, 5120, 3377, 5120, 3200);
		flask.lineTo(5120, 2240);
		flask.curveTo(5120, 1961, 5050, 1688, 4910, 1502);
		flask.curveTo(4809, 1367, 4666, 1280, 4480, 1280);
		flask.lineTo(4470, 1280);
		flask.lineTo(4468, 1280);
		flask.lineTo(4461, 1280);
		flask.curveTo(4266, 1283, 4120, 1329, 4032, 1459);
		flask.curveTo(3906, 1644, 3840, 1987, 3840, 2560);
		flask.curveTo(3840, 3888, 3840, 5217, 3146, 6257);
		flask.curveTo(3048, 6405, 2850, 6444, 2703, 6346);
		flask.curveTo(2555, 6248, 2516, 6050, 2614, 5903);
		flask.curveTo(3194, 5032, 3200, 3817, 3200, 2598);
		flask.lineTo(3194, 2621);
		flask.curveTo(3192, 2633, 3189, 2644, 3185, 2656);
		flask.curveTo(2987, 3451, 2852, 3974, 1874, 5604);
		flask.curveTo(1783, 5755, 1587, 5804, 1436, 5714);
		flask.curveTo(1285, 5623, 1236, 5427, 1326, 5276);
		flask.curveTo(2261, 3718, 2382, 3235, 2570, 2483);
		flask.lineTo(2570, 2482);
		flask.curveTo(2748, 1772, 3025, 1318, 3353, 1037);
		flask.curveTo(3694, 745, 4077, 644, 4459, 640);
		flask.lineTo(4461, 640);
		flask.lineTo(4462, 640);
		
		flask.curveTo(4468, 640, 4474, 640, 4480, 640);
		flask.curveTo(4889, 640, 5202, 829, 5420, 1119);
		flask.curveTo(5647, 1421, 5760, 1834, 5760, 2240);
		flask.lineTo(5760, 3200);
		flask.closePath();
		
		// Flask fill
		g.setPaint(b ? color : disabledColor);
		g.fill(flask);

		stack.push(g.getTransform());
		
		// Shifts the triangle right and down before the 0.1 scale applies; e.g. its circle centre
		// (5120, 7040) lands at about (7289, 8879), so at (728.9, 887.9) in caller units.
		g.transform(new AffineTransform(1, 0, 0, 1, 2168.9746f, 1838.6058f));
		
		GeneralPath bubbles = new GeneralPath();

		bubbles.moveTo(5402, 3859);
		bubbles.lineTo(7316, 7199);
		bubbles.curveTo(7375, 7301, 7375, 7418, 7316, 7520);
		bubbles.curveTo(7258, 7622, 7158, 7680, 7041, 7680);
		bubbles.lineTo(3213, 7680);
		bubbles.curveTo(3096, 7680, 2996, 7622, 2938, 7520);
		bubbles.curveTo(2879, 7418, 2879, 7301, 2938, 7199);
		bubbles.lineTo(4852, 3859);
		bubbles.curveTo(4910, 3757, 5010, 3699, 5127, 3699);
		bubbles.curveTo(5244, 3699, 5344, 3757, 5402, 3859);
		bubbles.closePath();
		
		// The circle and the rounded bar after it wind opposite to the triangle, so under the
		// default non-zero winding rule both are cut out of it instead of filled over it.
		bubbles.moveTo(5120, 6720);
		bubbles.curveTo(4943, 6720, 4800, 6863, 4800, 7040);
		bubbles.curveTo(4800, 7217, 4943, 7360, 5120, 7360);
		bubbles.curveTo(5297, 7360, 5440, 7217, 5440, 7040);
		bubbles.curveTo(5440, 6863, 5297, 6720, 5120, 6720);
		bubbles.closePath();
		
		bubbles.moveTo(4960, 5120);
		bubbles.curveTo(4872, 5120, 4800, 5192, 4800, 5280);
		bubbles.lineTo(4800, 5681);
		bubbles.curveTo(4800, 5736, 4806, 5783, 4819, 5836);
		bubbles.lineTo(4945, 6339);
		bubbles.curveTo(4954, 6376, 4985, 6400, 5022, 6400);
		bubbles.lineTo(5218, 6400);
		bubbles.curveTo(5255, 6400, 5286, 6375, 5295, 6339);
		bubbles.lineTo(5421, 5836);
		bubbles.curveTo(5434, 5783, 5440, 5736, 5440, 5681);
		bubbles.lineTo(5440, 5280);
		bubbles.curveTo(5440, 5192, 5368, 5120, 5280, 5120);
		bubbles.closePath();

		// Warning triangle fill
		g.setPaint(b ? (isMonochrome() ? color : new Color(0xedc87e)) : disabledColor);
		g.fill(bubbles);

		// Pops back to the 0.1-scaled canvas; the next pop then removes the last entry, the
		// caller's transform.
		g.setTransform(stack.pop());
		
		// Pull back to the original transform
		g.setTransform(stack.pop());
	}

}
