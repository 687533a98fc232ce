/*
 * Draws two overlapping rounded outlined shapes, one lower right and one upper left, each with a
 * tail at its bottom, as filled vector paths in a space scaled by 0.1. The transform in effect on
 * entry is pushed first and restored at the end so the scale does not leak into later painting.
 * Both shapes share one paint, chosen from color or disabledColor by isEnabled.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GroupIcon extends BaseIcon {

	public GroupIcon(int size) {
		super();
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.rb.icons.BaseIcon#paintIcon(java.awt.Graphics2D, boolean)
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean isEnabled){

		LinkedList<AffineTransform> transformStack = new LinkedList<AffineTransform>();
		transformStack.push(g2d.getTransform());
		AffineTransform scale = new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0);

		g2d.transform(scale);

		// right
		GeneralPath group = new GeneralPath();
		group.moveTo(6876, 4251);
		group.curveTo(8375, 4251, 9591, 5206, 9591, 6385);
		group.curveTo(9591, 6937, 9324, 7440, 8886, 7819);
		group.curveTo(8821, 7875, 8781, 7941, 8762, 8025);
		group.curveTo(8569, 8870, 7861, 9488, 6876, 9488);
		group.curveTo(7004, 9359, 7090, 9200, 7148, 9027);
		group.curveTo(7188, 8907, 7170, 8786, 7097, 8682);
		group.curveTo(7024, 8578, 6916, 8520, 6789, 8517);
		group.curveTo(5329, 8482, 4160, 7540, 4160, 6385);
		group.curveTo(4160, 5206, 5376, 4251, 6876, 4251);
		group.closePath();

		// This inner contour winds opposite to the outer one, so the default non-zero rule cuts a
		// hole and leaves an outline 640 units thick, for example from x 9591 in to 8951 on the
		// right edge.
		group.moveTo(7745, 8550);
		group.curveTo(7936, 8387, 8074, 8162, 8138, 7883);
		group.curveTo(8188, 7666, 8300, 7480, 8468, 7335);
		group.curveTo(8749, 7092, 8951, 6764, 8951, 6385);
		group.curveTo(8951, 6278, 8935, 6173, 8904, 6071);
		group.curveTo(8657, 5263, 7646, 4891, 6876, 4891);
		group.curveTo(6105, 4891, 5094, 5263, 4847, 6071);
		group.curveTo(4816, 6173, 4800, 6278, 4800, 6385);
		group.curveTo(4800, 6491, 4816, 6596, 4847, 6698);
		group.curveTo(5087, 7483, 6054, 7859, 6805, 7878);
		group.curveTo(7135, 7886, 7431, 8044, 7621, 8314);
		group.curveTo(7673, 8388, 7714, 8467, 7745, 8550);
		group.closePath();

		g2d.setPaint(isEnabled ? color : disabledColor);
		g2d.fill(group);

		//left
		GeneralPath group2 = new GeneralPath();
		group2.moveTo(3360, 640);
		group2.curveTo(1858, 640, 640, 1597, 640, 2777);
		group2.curveTo(640, 3330, 907, 3834, 1346, 4213);
		group2.curveTo(1411, 4270, 1451, 4336, 1470, 4420);
		group2.curveTo(1664, 5266, 2372, 5886, 3360, 5886);
		group2.curveTo(3231, 5757, 3145, 5597, 3087, 5424);
		group2.curveTo(3047, 5303, 3065, 5182, 3138, 5078);
		group2.curveTo(3211, 4974, 3319, 4916, 3447, 4913);
		group2.curveTo(4909, 4877, 6080, 3935, 6080, 2777);
		group2.curveTo(6080, 1597, 4862, 640, 3360, 640);
		group2.closePath();

		// The same kind of hole-cutting contour for the left shape; its outline spans x 640 to
		// 1280 on the left edge.
		group2.moveTo(2490, 4948);
		group2.curveTo(2298, 4785, 2158, 4558, 2094, 4278);
		group2.curveTo(2045, 4061, 1933, 3875, 1765, 3729);
		group2.curveTo(1483, 3486, 1280, 3157, 1280, 2777);
		group2.curveTo(1280, 2670, 1296, 2565, 1327, 2463);
		group2.curveTo(1575, 1653, 2588, 1280, 3360, 1280);
		group2.curveTo(4132, 1280, 5145, 1653, 5393, 2463);
		group2.curveTo(5424, 2565, 5440, 2670, 5440, 2777);
		group2.curveTo(5440, 2884, 5424, 2989, 5393, 3091);
		group2.curveTo(5152, 3878, 4183, 4255, 3431, 4273);
		group2.curveTo(3101, 4282, 2804, 4440, 2615, 4710);
		group2.curveTo(2562, 4785, 2520, 4865, 2490, 4948);
		group2.closePath();

		// No setPaint comes before this fill, so the left shape reuses the paint set for the right
		// one.
		g2d.fill(group2);

		g2d.setTransform(transformStack.pop());
	}
}
